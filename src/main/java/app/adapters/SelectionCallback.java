package app.adapters;

import android.view.View;

// Callback receiving a list item view and its position
public interface SelectionCallback
{
  /**
   * @param view
   *            The view of the item
   * @param position
   *            The position of the item in the list
   */
  void onSelect(View view, int position);
}
