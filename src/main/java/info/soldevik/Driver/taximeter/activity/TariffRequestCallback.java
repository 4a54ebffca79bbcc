package info.soldevik.Driver.taximeter.activity;

import d.av;

/**
 * Handed to the driver-wait request sent when waiting turns into a started trip.
 */
class TariffRequestCallback implements d.j<Void> {
    final TaximeterActivity activity;

    TariffRequestCallback(final TaximeterActivity act) {
        this.activity = act;
    }

    @Override
    public void a(final d.g<Void> call, final av<Void> response) {
    }

    @Override
    public void a(final d.g<Void> call, final Throwable t) {
    }
}
