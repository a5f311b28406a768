// Stand-in for Play Asset Delivery (Play Core 1.x; not served, the Play Store cannot run here):
// a pack is the app's assets folder of that name; fetch "downloads" it by copying it into files/assetpacks/<pack>/assets,
// reporting PENDING, DOWNLOADING (bytes), TRANSFERRING and COMPLETED (or FAILED) to the listeners on the main thread.
package com.google.android.play.core.assetpacks;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.play.core.assetpacks.model.AssetPackStatus;
import com.google.android.play.core.tasks.Task;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AssetPackManager {
    final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Set<AssetPackStateUpdateListener> listeners = new LinkedHashSet<>();

    AssetPackManager(Context context) {
        this.context = context;
    }

    public void registerListener(AssetPackStateUpdateListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(AssetPackStateUpdateListener listener) {
        listeners.remove(listener);
    }

    public Task<AssetPackStates> getPackStates(List<String> packs) {
        Map<String, AssetPackState> states = new HashMap<>();
        for (String pack : packs) {
            long size = size(pack);
            states.put(pack, new AssetPackState(pack, installDir(pack).exists() ? AssetPackStatus.COMPLETED
                    : AssetPackStatus.NOT_INSTALLED, 0, installDir(pack).exists() ? size : 0, size));
        }
        return new Task<>(new AssetPackStates(states));
    }

    public Task<AssetPackStates> fetch(final List<String> packs) {
        // Unlike a Play Store download, the whole copy runs on the main looper, so a large pack
        // holds the main thread until it ends.
        main.post(() -> {
            for (String pack : packs) download(pack);
        });
        return getPackStates(packs);
    }

    public AssetPackLocation getPackLocation(String pack) {
        File dir = installDir(pack);
        return dir.exists() ? new AssetPackLocation(dir.getAbsolutePath()) : null;
    }

    public Task<Void> removePack(String pack) {
        delete(installDir(pack).getParentFile());
        return new Task<>(null);
    }

    private void download(String pack) {
        long total = size(pack);
        report(new AssetPackState(pack, AssetPackStatus.PENDING, 0, 0, total));
        if (total <= 0) {
            report(new AssetPackState(pack, AssetPackStatus.FAILED, -2, 0, 0)); // PACK_UNAVAILABLE
            return;
        }
        if (installDir(pack).exists()) {
            report(new AssetPackState(pack, AssetPackStatus.COMPLETED, 0, total, total));
            return;
        }
        File tmp = new File(context.getCacheDir(), "assetpacks/" + pack);
        delete(tmp);
        try {
            long[] done = {0};
            copy(context.getAssets(), pack, tmp, pack, done, total);
            report(new AssetPackState(pack, AssetPackStatus.TRANSFERRING, 0, total, total));
            File dir = installDir(pack);
            dir.getParentFile().mkdirs();
            if (!tmp.renameTo(dir)) throw new IOException("cannot move " + tmp + " to " + dir);
            report(new AssetPackState(pack, AssetPackStatus.COMPLETED, 0, total, total));
        } catch (IOException e) {
            Log.w("AssetPackManager", "fetch " + pack + " failed", e);
            delete(tmp);
            report(new AssetPackState(pack, AssetPackStatus.FAILED, -100, 0, total)); // INTERNAL_ERROR
        }
    }

    private void copy(AssetManager assets, String path, File to, String pack, long[] done, long total) throws IOException {
        String[] children = assets.list(path);
        if (children != null && children.length > 0) {
            to.mkdirs();
            for (String child : children) copy(assets, path + "/" + child, new File(to, child), pack, done, total);
            return;
        }
        to.getParentFile().mkdirs();
        byte[] buffer = new byte[8192];
        try (InputStream in = assets.open(path); OutputStream out = new FileOutputStream(to)) {
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                done[0] += n;
                report(new AssetPackState(pack, AssetPackStatus.DOWNLOADING, 0, done[0], total));
            }
        }
    }

    private long size(String path) {
        try {
            String[] children = context.getAssets().list(path);
            if (children == null || children.length == 0) {
                try (InputStream in = context.getAssets().open(path)) {
                    long n = 0;
                    byte[] buffer = new byte[8192];
                    for (int r; (r = in.read(buffer)) > 0; ) n += r;
                    return n;
                }
            }
            long n = 0;
            for (String child : children) n += size(path + "/" + child);
            return n;
        } catch (IOException e) {
            return 0;
        }
    }

    private File installDir(String pack) {
        return new File(context.getFilesDir(), "assetpacks/" + pack + "/assets");
    }

    private void report(final AssetPackState state) {
        for (final AssetPackStateUpdateListener listener : new ArrayList<>(listeners))
            main.post(() -> listener.onStateUpdate(state));
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File child : children) delete(child);
        f.delete();
    }
}
