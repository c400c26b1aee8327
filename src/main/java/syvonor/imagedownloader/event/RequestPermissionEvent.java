/*
 * Wraps a request for one or more runtime permissions with a message resource and the action kind
 * (wallpaper, share or download) that needs them. A static table maps each kind to a resource id,
 * and getTypeIndex exposes the kind as its enum ordinal.
 */
package syvonor.imagedownloader.event;

import syvonor.imagedownloader.R;

import java.util.HashMap;

public class RequestPermissionEvent {
    private String[] permissions;
    private int messageResId;
    private Type type;

    public enum Type {
        WALLPAPER,
        SHARE,
        DOWNLOAD
    }

    /**
     * Filled once in the static block below with an entry for every Type constant, so a non-null
     * type always finds a value.
     */
    private static final HashMap<Type, Integer> resourceIdsByType = new HashMap<>();

    static {
        resourceIdsByType.put(Type.WALLPAPER, R.string.permission_wallpaper);
        resourceIdsByType.put(Type.SHARE, R.string.permission_share_button);
        resourceIdsByType.put(Type.DOWNLOAD, R.string.permission_download);
    }

    public static Integer getMessageResId(Type type) {
        return resourceIdsByType.get(type);
    }

    /**
     * Wraps the single permission in a one-element array, so getPermissions returns an array for
     * either constructor.
     */
    public RequestPermissionEvent(String permission, int messageResId, Type type) {
        this.permissions = new String[]{permission};
        this.messageResId = messageResId;
        this.type = type;
    }

    public RequestPermissionEvent(String[] permissions, int messageResId, Type type) {
        this.permissions = permissions;
        this.messageResId = messageResId;
        this.type = type;
    }

    public String[] getPermissions() {
        return permissions;
    }

    /**
     * Ordinals follow declaration order (WALLPAPER 0, SHARE 1, DOWNLOAD 2), so reordering the
     * constants changes them; a null type throws NullPointerException here.
     */
    public int getTypeIndex() {
        return type.ordinal();
    }
}
