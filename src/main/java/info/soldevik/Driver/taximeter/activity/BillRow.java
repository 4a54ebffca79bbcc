package info.soldevik.Driver.taximeter.activity;

/**
 * One bill line holding a title and an id.
 */
class BillRow {
    public String title;
    public int id;
    final DetailBillActivity activity;

    BillRow(final DetailBillActivity act) {
        this.activity = act;
    }
}
