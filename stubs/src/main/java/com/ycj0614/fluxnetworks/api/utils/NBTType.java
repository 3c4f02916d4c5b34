// Stand-in for the host energy mod's NBT purposes: world save, client update, dropped item.
package com.ycj0614.fluxnetworks.api.utils;

public enum NBTType {
    ALL_SAVE, TILE_UPDATE, TILE_DROP
}
