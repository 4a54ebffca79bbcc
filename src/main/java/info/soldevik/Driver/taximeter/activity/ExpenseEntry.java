/*
 * Pairs an expense id with its name and keeps a reference to the owning input screen.
 */
package info.soldevik.Driver.taximeter.activity;

class ExpenseEntry {
        int id;
        String name;
        final ExpensesInputActivity activity;

        ExpenseEntry(final ExpensesInputActivity act) {
            this.activity = act;
        }
    }
