package com.mivorio.dev283381.app341670;

import java.util.List;

/**
 * Callback receiving two lists.
 */
public interface ListsCallback
{
   /**
    * The secondary list comes first and the playlist second. Raw List types carry no element type.
    */
   void onListsChanged(List secondaryList, List playlist);
}
