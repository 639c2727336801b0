/*
 * Callback for a click on a list row, given its view and position.
 */
package br.com.sollarix.libs;

import android.view.View;

public interface ListViewItemClickListener {
    void onPositionClicked(View view, int position);
}
