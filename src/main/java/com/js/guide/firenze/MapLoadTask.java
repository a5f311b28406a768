/*
 * Runs the app's start-up loading on a background thread and reports progress to a progress bar.
 * loadMapsAndDatabases opens the DataRepository and PoiDatabase2 stores, optionally counts the
 * user's photos per site, then copies the current city's offline map zips into an Osm folder,
 * publishing 10, 30, 60, 70 and 100 along the way. The listener is told once the work ends. The
 * static helpers offlineMapExists, copyMapFile and deleteOsmFile share JsGuideV.cityIndex and
 * Splash.mapStorageMode. The last two read appContext, so a task must have been constructed before
 * they are called.
 */
package com.js.guide.firenze;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;

public class MapLoadTask extends AsyncTask<String, Integer, Integer> {

    private final ProgressBar progressBar;
    private final LoadListener listener;

    /**
     * Static and overwritten by every constructor; deleteOsmFile and copyMapFile resolve their
     * folders through it.
     */
    static Context appContext;

    /**
     * Indexed by JsGuideV.cityIndex, so entry 0 keeps cities 1 to 6 aligned with their main zip,
     * e.g. cityIndex 6 gives firenze_fiesole_11_17.zip; an index above 6 throws
     * IndexOutOfBoundsException.
     */
    public static List<String> mapFileNames = Arrays.asList("zero", "v_total_12_16_17.zip", "p_MapQuest_Paris.zip",
            "nyc_12_16.zip", "l_large_12_16_all.zip", "r_roma_offline_global.zip",
            "firenze_fiesole_11_17.zip");


    public MapLoadTask(ProgressBar progressBar, LoadListener listener, Context context, Splash activity) {
        appContext = context;
        // Loads the SQLCipher native libraries here, before doInBackground opens any encrypted
        // database.
        SQLiteDatabase.loadLibs(context);

        this.progressBar = progressBar;
        this.listener = listener;

        progressBar.getIndeterminateDrawable().setColorFilter(Color.GREEN, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Works only on the internal files/Osm folder, whatever mapStorageMode says. Returns true when
     * the file existed, whatever delete() itself returned.
     */
    public static boolean deleteOsmFile(String filename) {
        File osm_folder = new File(appContext.getFilesDir(), "Osm");
        File mapFile = new File(osm_folder, filename);

        boolean ret = false;
        if (mapFile.exists()) {
            mapFile.delete();
            ret = true;
        }

        Log.d("JS", "Loading deleteFileInDirIfExists___" + filename + "__ret=" + ret);
        return ret;
    }

    /**
     * Order matters: each database is initialised before it is opened, photo counts are written
     * through DataRepository only after it is open, and map copying comes last.
     */
    private void loadMapsAndDatabases() {
        publishProgress(10);

        // DB init
        Log.d("JS", "Loading ___init BDD___");
        // A failure to initialise is only logged; openDatabase still runs, and anything it throws
        // is not caught here and ends doInBackground.
        try {
            Log.d("JS", "Loading ___init BDD1___");

            DataRepository.initDatabase(appContext);

        } catch (Throwable e) {
            Log.d("JS", "Loading____exception___init BDD1");
        }

        Log.d("JS", "Loading___open BDD1___");
        DataRepository.openDatabase();
        Log.d("JS", "Loading___check getBDD1___");
        DataRepository.getDatabase();
        Log.d("JS", "Loading__BDD1 OK___");

        // Records the current loading stage in the shared JsGuideV.lastSelectedName.
        JsGuideV.lastSelectedName = "Load DB2";

        Log.d("JS", "LoadTask___init BDD_2__");
        try {
            PoiDatabase2.copyDatabaseFromAssets(appContext);
        } catch (Throwable e) {
            Log.d("JS", "Loastask____exception___initBdd2");
        }

        Log.d("JS", "Loading___create open BDD2___");
        PoiDatabase2.openDatabase();
        Log.d("JS", "Loading___create getBDD2___");
        PoiDatabase2.getDatabase();
        Log.d("JS", "Loading__BDD2 OK___");

        // Both values are published back to back, so the bar jumps from 30 to 60 with no work in
        // between.
        publishProgress(30);

        publishProgress(60);

        // The photo scan runs only when the see_myphotos preference is on; it is off when the key
        // is missing.
        if (Splash.prefs.getBoolean("see_myphotos", false)) {
            String[] sites = DataRepository.getAllSiteNops("sites");

            List<String> pics = new ArrayList<>();
            File photosFolder = ExternalStorage.getPhotosStorageFolder(appContext);
            if (photosFolder.exists()) {
                Log.d("JS", "Loadtask__camerajsg exist" + photosFolder);

                File[] photoFiles = photosFolder.listFiles();

                // A null array (folder unreadable) or an empty one resets every site's picture
                // count to 0.
                if (!ArrayUtils.isNotEmpty(photoFiles))
                {
                    Log.d("JS", "Loadtask__camerajsg exist" + photosFolder);

                    for (String nom : sites) {
                        DataRepository.setSitePicCount(nom, 0);
                    }
                } else {
                    // Only plain files whose names do not start with X are candidates; subfolders
                    // are skipped.
                    for (File photo : photoFiles) {
                        if (!photo.isDirectory())
                            if (!photo.getName().startsWith("X")) {
                                pics.add(new String(photo.getName()));
                            }
                    }

                    // Each site's count is reset first, so a site with no matching photo ends at 0
                    // rather than keeping an old value.
                    for (String nom : sites) {
                        DataRepository.setSitePicCount(nom, 0);

                        int count = 0;
                        for (int ii = 0; ii < pics.size(); ii++) {
                            // Matches when the file name, lowercased, contains the city prefix
                            // followed by the lowercased site name and an underscore; a photo can
                            // count for several sites if their names overlap this way.
                            if (pics.get(ii).toLowerCase().contains(JsGuideV.cityPrefixes[JsGuideV.cityIndex] + nom.toLowerCase() + "_"))
                            {
                                String Spicture = "";
                                String Sdate = "00000000000000";
                                if (pics.get(ii) == null) {
                                    Spicture = pics.get(ii);
                                    Sdate = pics.get(ii);
                                } else if (pics.get(ii).length() >= 18) {
                                    // 14 characters ending 4 before the end of the file name
                                    Spicture = pics.get(ii)
                                            .substring(pics.get(ii).length() - 18).substring(0, 14);
                                    // For a 30-character name, substring(12) keeps the last 18
                                    // characters, and the first 14 of those are characters 12 to
                                    // 25, dropping the final 4.
                                    Log.d("JS", "Loadtask__set pics__1_" + pics.get(ii));
                                } else {
                                    // Names shorter than 18 characters are stored whole.
                                    Spicture = pics.get(ii);
                                    Sdate = pics.get(ii);
                                }

                                // Each match overwrites the stored last photo, so the one kept is
                                // the last match in listFiles order, which File does not sort.
                                DataRepository.setSiteLastPhoto(nom, Spicture);
                                count++;
                            }
                        }

                        DataRepository.setSitePicCount(nom, count);
                    }
                }
            } else {
                Log.d("JS", "Loadtask__camerajsg not exist");
                for (String nom : sites) {
                    DataRepository.setSitePicCount(nom, 0);
                }
            }
        }

        publishProgress(70);

        // check you files for offline maps !!!
        JsGuideV.lastSelectedName = "Load Maps";

        // The copy step runs once: mapFilesCopied goes to 1 afterwards, but only when mapStorageMode is 1
        // or 2. With any other flag it stays 0 and is tried again next time.
        if (JsGuideV.mapFilesCopied == 0) {

            if (Splash.mapStorageMode == 1 || Splash.mapStorageMode == 2) {

                // Each city branch copies its extra zips from the app assets, skipping any already
                // present, and deletes zip names it no longer uses from the internal Osm folder
                // only.
                if (JsGuideV.cityIndex == 1) {
                    copyMapFile("v_frari_16_18.zip", null);
                    copyMapFile("v_sanmarco_v2_16_18_png.zip", null);
                    copyMapFile("v_dogeL0_16_18.zip", null);
                    copyMapFile("v_dogeL2_16_18.zip", null);
                    copyMapFile("v_dogeL3_16_18.zip", null);
                    copyMapFile("v_dogeMaggior_16_18.zip", null);

                    deleteOsmFile("v_sanMarco_16_18.zip");
                }


                if (JsGuideV.cityIndex == 2) {
                    copyMapFile("map_bois_14_17.zip", null);
                    copyMapFile("Map_bastille_16_18_v2.zip", null);
                    copyMapFile("Map_conciergerie_16_18_v4.zip", null);
                    copyMapFile("p_louvre_n0_png_16_18.zip", null);
                    copyMapFile("p_louvre_n1_png_16_18.zip", null);
                    copyMapFile("p_louvre_n2_png_16_18.zip", null);
                    copyMapFile("p_orsay_n0_16_18.zip", null);
                    copyMapFile("p_orsay_n2_v5_16_18.zip", null);
                    copyMapFile("p_orsay_n5_v5_16_18.zip", null);

                    copyMapFile("Map_velo_14_16_v5.zip", null);

                    deleteOsmFile("Map_louvre_0_16_18_v5.zip");
                    deleteOsmFile("Map_louvre_1_16_18_v4.zip");
                    deleteOsmFile("Map_louvre_2_16_18_v0.zip");
                    deleteOsmFile("Map_boul_14_17_v3.zip");
                    deleteOsmFile("Map_vinc_14_17_v3.zip");
                    deleteOsmFile("Map_orsay_n0_16_18w_jpg_q50.zip");
                    deleteOsmFile("Map_orsay_n2_16_18w_jpg_q80.zip");
                    deleteOsmFile("Map_orsay_n5_16_18w_jpg_q80.zip");
                }

                if (JsGuideV.cityIndex == 3) {
                    copyMapFile("wtc_mapplus_16_18.zip", null);
                    copyMapFile("un_16_18_q30_jpg.zip", null);
                    copyMapFile("rockfeller_16_18_q30_jpg.zip", null);
                    copyMapFile("lincoln_16_18_q30_jpg.zip", null);
                    copyMapFile("columbia_16_18_q30_jpg.zip", null);
                }

                if (JsGuideV.cityIndex == 4) {
                    copyMapFile("l_foothorseguards_png_15_18.zip", null);
                    copyMapFile("l_whitehallwestminster_large_q50_jpg_15_18.zip", null);
                    copyMapFile("l_parks_q44_jpg_15_18.zip", null);
                    copyMapFile("l_camden_png_15_18.zip", null);
                }

                if (JsGuideV.cityIndex == 5) {
                    copyMapFile("foroimp_16_18.zip", null);
                    copyMapFile("fororoma_16_18.zip", null);
                    copyMapFile("r_museivaticano_v2_16_18_png.zip", null);
                    copyMapFile("r_palazzoimperiale_v2_16_18_png.zip", null);
                    copyMapFile("r_sanpietro_v2_16_18_png.zip", null);
                    copyMapFile("r_sm_angeli_16_18_png.zip", null);
                    copyMapFile("r_caracalla_16_18_png.zip", null);
                    copyMapFile("r_domusaurea_16_18_png.zip", null);
                    copyMapFile("palatino_16_18.zip", null);
                    copyMapFile("pompeo_16_18.zip", null);
                    copyMapFile("ostia_15_18.zip", null);
                    copyMapFile("busAll_15_16.zip", null);

                    deleteOsmFile("museivaticani_16_18.zip");
                    deleteOsmFile("domusflavia_16_18.zip");
                    deleteOsmFile("sanpietro_16_18.zip");
                }

                if (JsGuideV.cityIndex == 6) {
                    copyMapFile("f_sanmarco_l0_16_18.zip", null);
                    copyMapFile("f_sanmarco_l1_16_18.zip", null);
                    copyMapFile("f_duomo_16_18.zip", null);
                    copyMapFile("f_sannunziata_16_18.zip", null);
                    copyMapFile("f_signoria_16_18.zip", null);
                    copyMapFile("f_slorenzo_16_18.zip", null);
                    copyMapFile("f_smnovella_16_18.zip", null);
                    copyMapFile("f_strinita_16_18.zip", null);
                    copyMapFile("f_sspirito_16_18.zip", null);
                    copyMapFile("f_santacroce_16_18.zip", null);
                    copyMapFile("f_pitti_16_18.zip", null);
                    copyMapFile("f_orsanmichele_16_18.zip", null);

                    // The same busAll_15_16.zip is also copied for city 5; each city has its own
                    // branch, so it is copied once per run.
                    copyMapFile("busAll_15_16.zip", null);
                }

                JsGuideV.mapFilesCopied = 1;
            }
        }


        Log.d("JS", "load map end");
        publishProgress(100);
    }


    /**
     * mapStorageMode 3 returns false without looking. 1 checks the internal files/Osm folder, 2 the
     * external Osm folder, and any other value falls back to internal. When the file is missing,
     * the folder is created as a side effect.
     */
    public static boolean offlineMapExists(Context context) {

        // The name is taken before the mode check, so an out-of-range cityIndex throws even in
        // mode 3.
        String fname = mapFileNames.get(JsGuideV.cityIndex);

        // This internal path is kept for every mode other than 1, 2 and 3.
        File osm_folder = new File(context.getFilesDir(), "Osm");
        File mapFile = new File(osm_folder, fname);

        if (Splash.mapStorageMode == 3) return false;
        if (Splash.mapStorageMode == 1) {
            osm_folder = new File(context.getFilesDir(), "Osm");
            mapFile = new File(osm_folder, fname);
        } else
        if (Splash.mapStorageMode == 2) {
            osm_folder = new File(ExternalStorage.getBestExternalStorage(context), "Osm");
            mapFile = new File(osm_folder, fname);
        }

        boolean ret = false;
        if (mapFile.exists()) {
            // offline maps check
            Log.d("JS", "Loading offlineMap File exists___" + fname);
            ret = true;
        } else {
            if (!osm_folder.exists()) {
                // maybe it's the first time
                osm_folder.mkdirs();
                Log.d("JS", "Loading offlineMap create osm___" + osm_folder);
            }

            Log.d("JS", "Loading offlineMap File not exists___" + fname);
            ret = false;
        }

        return ret;
    }

    /**
     * A null fname means the city's main zip. A null assetpath reads the app asset of the same
     * name; otherwise the file at assetpath is copied. An existing target is never overwritten,
     * and mapStorageMode 3 copies nothing. The target folder follows the same flag rules as
     * offlineMapExists.
     */
    public static void copyMapFile(String fname, String assetpath) {
        Log.d("JS", "Loading UploadMap File exists___" + fname + "assetpath=" + assetpath);
        if (fname == null) {
            fname = mapFileNames.get(JsGuideV.cityIndex);
        }

        File osm_folder = new File(appContext.getFilesDir(), "Osm");
        File mapFile = new File(osm_folder, fname);

        Log.d("JS", "Loading UploadMap File __osm assetfile path =" + mapFile.getAbsolutePath());

        // Mode 3 returns before any folder or file is created.
        if (Splash.mapStorageMode == 3) return;
        if (Splash.mapStorageMode == 1) {
            osm_folder = new File(appContext.getFilesDir(), "Osm");
            mapFile = new File(osm_folder, fname);
        } else
        if (Splash.mapStorageMode == 2) {
            osm_folder = new File(ExternalStorage.getBestExternalStorage(appContext), "Osm");
            mapFile = new File(osm_folder, fname);
        }

        if (mapFile.exists()) {
            // offline maps check
            Log.d("JS", "Loading UploadMap File exists___" + fname);
        } else {

            if (!osm_folder.exists()) {
                osm_folder.mkdirs();
                Log.d("JS", "Loading Image folder create__in sdcard___" + osm_folder);
            }

            InputStream input = null;
            FileOutputStream output = null;
            try {
                // Opening the output creates an empty target at once; if the folder could not be
                // made this fails and nothing is written.
                output = new FileOutputStream(mapFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return;
            }

            // Copies in 1024-byte chunks so a large zip never has to fit in memory.
            final int BUFFER = 1024;

            try {

                if (assetpath == null) input = appContext.getAssets().open(fname);
                else input = new FileInputStream(assetpath);
            } catch (IOException e) {
                e.printStackTrace();
                // Nothing to copy: the empty target would pass for the map on every later run.
                IOUtils.closeQuietly(output);
                mapFile.delete();
                return;
            }
            byte data[] = new byte[BUFFER];
            int count;
            try {
                // read returns -1 at end of stream, which ends the loop.
                while ((count = input.read(data)) > 0) {
                    output.write(data, 0, count);

                }
                // Closing inside the try means an error while flushing on close is treated like a
                // write error and removes the file.
                output.close();

            } catch (IOException e) {
                e.printStackTrace();
                // A partial copy would pass for the whole map on every later run.
                IOUtils.closeQuietly(output);
                mapFile.delete();
            } finally {
                // Runs on success and on failure, so the source stream is always released once it
                // was opened.
                IOUtils.closeQuietly(input);
            }
            Log.d("JS", "DisplayMap___fin de transfert___" + fname);
            if (fname == null)
                new File(assetpath).delete();
        }
    }

    /**
     * Runs on the worker thread; the string arguments are not read, and the result is the constant
     * 1234.
     */
    @Override
    protected Integer doInBackground(String... strings) {

        if (isReady()) {
            loadMapsAndDatabases();
        }
        return 1234;
    }


    @Override
    protected void onPostExecute(Integer integer) {
        // Runs on the UI thread after doInBackground returns, so the listener may touch views.
        super.onPostExecute(integer);

        // Load task completed
        listener.onFinished();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Called on the UI thread for each publishProgress; only the first value is used.
        super.onProgressUpdate(values);

        // Update the progress bar
        progressBar.setProgress(values[0]);
    }

    /**
     * The gate before loading; here it always passes.
     */
    private boolean isReady() {
        return true;
    }

    /**
     * Implemented by the caller to learn that loading has finished; called once, from
     * onPostExecute.
     */
    public interface LoadListener {
        void onFinished();
    }

}
