/*
 * Callback for clicks, long clicks and sub-view clicks on a list item at a position.
 */
package com.pritarix.citizens.util;

import android.view.View;

public interface ItemClickListener {

    void onItemClick(View v, int pos);

    void onItemLongClick(View v, int pos);



    void onItemSubViewClick(View v, int pos);

}
