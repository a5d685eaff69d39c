/*
 * Handed to every color item as its change callback, but does nothing; colors take effect through
 * setColor.
 */
package MivaRex;

import velox.colors.ColorsChangedListener;

class OverlayColorsListener implements ColorsChangedListener {

    final MivaRex_2 addon;

    OverlayColorsListener(MivaRex_2 addon) {
        this.addon = addon;
    }
    
    @Override
    public void onColorsChanged() {

    }
}
