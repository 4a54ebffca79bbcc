package info.soldevik.Driver.taximeter.activity;

/**
 * One tariff offered in the bill screen's spinner, holding its name as title and its id.
 */
class BillTariff {
    public String title;
    public int id;
    final DetailBillActivity activity;

    BillTariff(final DetailBillActivity act) {
        this.activity = act;
    }
}
