/*
 * Contract for placeable items: each one exposes its backing View and can be positioned at x and
 * y.
 */
package com.brasaza.videoframes.touch;

import android.view.View;

public interface BaseComponent {
    View getView();

    void setXY(int posx, int posy);
}
