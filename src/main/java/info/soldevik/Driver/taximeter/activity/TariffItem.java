/*
 * One tariff row for the taximeter spinner: id, name and a favorite flag.
 */
package info.soldevik.Driver.taximeter.activity;

class TariffItem{
		public String name;
		public int id;
		public boolean favorite;
		final TaximeterActivity activity;

		TariffItem(final TaximeterActivity act) {
			this.activity = act;
		}
	}
