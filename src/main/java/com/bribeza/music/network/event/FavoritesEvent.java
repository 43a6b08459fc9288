package com.bribeza.music.network.event;

import com.bribeza.framework.BusMessage;

/**
 * Posted by HomeFragment.openFavorites; MainController.onShowFavorite opens the favourites list.
 */
public final class FavoritesEvent extends BusMessage {
}
