/*
 * Builds the app's fixed catalogue of wallpapers from two parallel arrays of image addresses, one
 * full-size and one thumbnail, and can write a list of wallpapers to a file in the disk cache.
 * getAllWallpapers pairs the arrays by index, so entry i of each array describes the same
 * wallpaper, and it returns a fresh list on every call. saveToDisk stores a whole list as one
 * Java-serialized object, replacing whatever the file held before. The Context given to the
 * constructor is kept for the provider's lifetime and is used only to locate the cache file.
 */
package me.vellano.naturewallpapers;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import me.vellano.naturewallpapers.data.model.Wallpaper;
import me.vellano.naturewallpapers.utils.Utils;

public class WallpaperProvider {
    /**
     * Full-size image addresses; position i becomes wallpaper id i and is paired with thumbs[i].
     * Any entry added, removed or reordered here needs the same change at the same position in
     * thumbs. If thumbs were shorter, getAllWallpapers would throw ArrayIndexOutOfBoundsException;
     * if it were longer, its extra entries would be ignored.
     */
    private String[] urls = {
            "http://i.imgur.com/QU2pcv8.jpg",
            "http://i.imgur.com/kwgRY0r.jpg",
            "http://i.imgur.com/XQrxftP.jpg",
            "http://i.imgur.com/ixmdoP2.jpg",
            "http://i.imgur.com/3kJryai.jpg",
            "http://i.imgur.com/cyHJUfy.jpg",
            "http://i.imgur.com/qii8qJW.jpg",
            "http://i.imgur.com/rszbQDA.jpg",
            "http://i.imgur.com/1pghhEJ.jpg",
            "http://i.imgur.com/Fz0mZUg.jpg",
            "http://i.imgur.com/K99n4yU.jpg",
            "http://i.imgur.com/BTooetd.jpg",
            "http://i.imgur.com/4LYQcw3.jpg",
            "http://i.imgur.com/NJNvOHn.jpg",
            "http://i.imgur.com/OQXAWSe.jpg",
            "http://i.imgur.com/jv2g5IV.jpg",
            "http://i.imgur.com/LYnTzGM.jpg",
            "http://i.imgur.com/9AZRi2s.jpg",
            "http://i.imgur.com/d1u0JpH.jpg",
            "http://i.imgur.com/fxoHibJ.jpg",
            "http://i.imgur.com/X9ev7CI.jpg",
            "http://i.imgur.com/NjEVC0t.jpg",
            "http://i.imgur.com/WCks3XI.jpg",
            "http://i.imgur.com/K0eNlb0.jpg",
            "http://i.imgur.com/D7Weilh.jpg",
            "http://i.imgur.com/04Jn9wL.jpg",
            "http://i.imgur.com/NJWj0G2.jpg",
            "http://i.imgur.com/vFgEWQf.jpg",
            "http://i.imgur.com/CddaZ5u.jpg",
            "http://i.imgur.com/a6cIzEn.jpg",
            "http://i.imgur.com/kWZ6rM9.jpg",
            "http://i.imgur.com/CtpsnDt.jpg",
            "http://i.imgur.com/9WQw1F7.jpg",
            "http://i.imgur.com/mKsfosR.jpg1",
            "http://i.imgur.com/sqtSndW.jpg1",
            "http://i.imgur.com/MD3b14F.jpg1",
            "http://i.imgur.com/wawNRis.jpg1",
            "http://i.imgur.com/4YQuOyV.jpg1",
            "http://i.imgur.com/OUsfJSV.jpg",
            "http://i.imgur.com/JctSl3j.jpg",
            "http://i.imgur.com/MdsrrJw.jpg",
            "http://i.imgur.com/lYr7jFR.jpg",
            "http://i.imgur.com/Bo7ABMm.jpg",
            "http://i.imgur.com/z172y7K.jpg",
            "http://i.imgur.com/fFE4nQp.jpg",
            "http://i.imgur.com/4Lulq2T.jpg",
            "http://i.imgur.com/GqNhhFu.jpg",
            "http://i.imgur.com/T4Hbg3P.jpg",
            "http://i.imgur.com/TNqRAkN.jpg",
            "http://i.imgur.com/h9kfNpC.jpg",
            "http://i.imgur.com/1VpFiW8.jpg",
            "http://i.imgur.com/SBv2PQZ.jpg",
            "http://i.imgur.com/RVMmYYo.jpg",
            "http://i.imgur.com/YjWWXvF.jpg",
            "http://i.imgur.com/sRrgLTB.jpg",
            "http://i.imgur.com/vFJsQc8.jpg"
    };
    /**
     * Thumbnail addresses, in the same order as urls, so that index alone links a thumbnail to its
     * full image.
     */
    private String[] thumbs = {
            "http://i.imgur.com/QU2pcv8m.jpg",
            "http://i.imgur.com/kwgRY0rm.jpg",
            "http://i.imgur.com/XQrxftPm.jpg",
            "http://i.imgur.com/ixmdoP2m.jpg",
            "http://i.imgur.com/3kJryaim.jpg",
            "http://i.imgur.com/cyHJUfym.jpg",
            "http://i.imgur.com/qii8qJWm.jpg",
            "http://i.imgur.com/rszbQDAm.jpg",
            "http://i.imgur.com/1pghhEJm.jpg",
            "http://i.imgur.com/Fz0mZUgm.jpg",
            "http://i.imgur.com/K99n4yUm.jpg",
            "http://i.imgur.com/BTooetdm.jpg",
            "http://i.imgur.com/4LYQcw3m.jpg",
            "http://i.imgur.com/NJNvOHnm.jpg",
            "http://i.imgur.com/OQXAWSem.jpg",
            "http://i.imgur.com/jv2g5IVm.jpg",
            "http://i.imgur.com/LYnTzGMm.jpg",
            "http://i.imgur.com/9AZRi2sm.jpg",
            "http://i.imgur.com/d1u0JpHm.jpg",
            "http://i.imgur.com/fxoHibJm.jpg",
            "http://i.imgur.com/X9ev7CIm.jpg",
            "http://i.imgur.com/NjEVC0tm.jpg",
            "http://i.imgur.com/WCks3XIm.jpg",
            "http://i.imgur.com/K0eNlb0m.jpg",
            "http://i.imgur.com/D7Weilhm.jpg",
            "http://i.imgur.com/04Jn9wLm.jpg",
            "http://i.imgur.com/NJWj0G2m.jpg",
            "http://i.imgur.com/vFgEWQfm.jpg",
            "http://i.imgur.com/CddaZ5um.jpg",
            "http://i.imgur.com/a6cIzEnm.jpg",
            "http://i.imgur.com/kWZ6rM9m.jpg",
            "http://i.imgur.com/CtpsnDtm.jpg",
            "http://i.imgur.com/9WQw1F7m.jpg",
            "http://i.imgur.com/mKsfosRm.jpg1",
            "http://i.imgur.com/sqtSndWm.jpg1",
            "http://i.imgur.com/MD3b14Fm.jpg1",
            "http://i.imgur.com/wawNRism.jpg1",
            "http://i.imgur.com/4YQuOyVm.jpg1",
            "http://i.imgur.com/OUsfJSVm.jpg",
            "http://i.imgur.com/JctSl3jm.jpg",
            "http://i.imgur.com/MdsrrJwm.jpg",
            "http://i.imgur.com/lYr7jFRm.jpg",
            "http://i.imgur.com/Bo7ABMmm.jpg",
            "http://i.imgur.com/z172y7Km.jpg",
            "http://i.imgur.com/fFE4nQpm.jpg",
            "http://i.imgur.com/4Lulq2Tm.jpg",
            "http://i.imgur.com/GqNhhFum.jpg",
            "http://i.imgur.com/T4Hbg3Pm.jpg",
            "http://i.imgur.com/TNqRAkNm.jpg",
            "http://i.imgur.com/h9kfNpCm.jpg",
            "http://i.imgur.com/1VpFiW8m.jpg",
            "http://i.imgur.com/SBv2PQZm.jpg",
            "http://i.imgur.com/RVMmYYom.jpg",
            "http://i.imgur.com/YjWWXvFm.jpg",
            "http://i.imgur.com/sRrgLTBm.jpg",
            "http://i.imgur.com/vFJsQc8m.jpg"
    };

    /**
     * Log tag used for the error messages written by saveToDisk.
     */
    public static final String TAG = "Wallpaper Provider";
    /**
     * Static, so a single lock object is shared by every instance of the provider.
     */
    private static final Object notificationsProviderLock = new Object();
    private Context context;

    /**
     * Callback that receives a complete list of wallpapers in one call, rather than one item at a
     * time.
     */
    public interface WallpapersUpdated {
        void onNewWallpaper(ArrayList<Wallpaper> walls);
    }

    public WallpaperProvider(Context context) {
        this.context = context;
    }

    /**
     * Builds one Wallpaper per entry of urls, in array order, so a wallpaper's position in the
     * returned list equals its numeric id. For example, i = 2 gives id "2", thumb thumbs[2] and
     * url urls[2]. Nothing is cached: each call allocates new objects.
     */
    public ArrayList<Wallpaper> getAllWallpapers() {
        ArrayList<Wallpaper> wallpapers = new ArrayList<>();

        for(int i = 0; i < urls.length; i++) {
            Wallpaper wallpaper = new Wallpaper();
            wallpaper.setId(String.valueOf(i));
            // Title is set to an empty string rather than left null, so views display blank text.
            wallpaper.setTitle("");
            wallpaper.setThumb(thumbs[i]);
            wallpaper.setUrl(urls[i]);
            wallpapers.add(wallpaper);
        }
        return wallpapers;
    }

    /**
     * Serializes the list into the file that Utils.getDiskCacheDir returns for "images".
     * ObjectOutputStream needs every Wallpaper in the list to be Serializable; otherwise it throws
     * NotSerializableException, which is an IOException and is caught below. Failures are only
     * logged, so callers get no signal that the save did not happen.
     */
    public void saveToDisk(ArrayList<Wallpaper> wallpapers) {
        File cacheFile = Utils.getDiskCacheDir(context, "images");

        try {
            // Serialize the wallpaper list into the cache file
            if (!cacheFile.exists()) {
                // Creates an empty file when none exists. If the parent directory is missing, this
                // throws IOException, which is caught below.
                cacheFile.createNewFile();
            }

            // Opening without append mode truncates the file, so it only ever holds the most
            // recently saved list.
            FileOutputStream fous = new FileOutputStream(cacheFile);

            if (fous != null) {
                ObjectOutputStream oos = new ObjectOutputStream(fous);
                oos.writeObject(wallpapers);
                // Closing the object stream flushes it and also closes the underlying file stream.
                oos.close();
            }
        } catch (FileNotFoundException e) {
            // The error is logged with its message and not rethrown.
            Log.e(TAG, "Error while saving files to disk: " + e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, "Error while saving files to disk: " + e.getMessage());
        }
    }

}
