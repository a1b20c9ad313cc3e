/*
 * Persists offline VOD assets and their series as JSON files under rootDir and reads them back. An
 * asset without a series is stored as vod_asset_<id>.json at the root. An asset in a series is
 * stored inside a vod_series_<seriesId> directory, next to a vod_series_<seriesId>.json file that
 * holds the series itself. Gson is set up to skip listed fields in both directions and to pair
 * interface-typed fields with their Impl classes. The async variants queue work on the shared
 * Pipeline, and image caching is posted to the main thread.
 */
package com.vallenex.android.offline;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;
import com.vallenex.android.ItvFusionApp;
import com.vallenex.android.ItvParentObject;
import com.vallenex.android.PRMManager;
import com.vallenex.android.backoffice.vod.ItvVodAssetObject;
import com.vallenex.android.backoffice.vod.ItvVodSeriesObject;
import com.vallenex.android.cachers.ImageCacher;
import com.vallenex.android.cachers.ImageRequest;
import com.vallenex.android.interfaces.CommonInfoUnit;
import com.vallenex.android.interfaces.EpisodicUnit;
import com.vallenex.android.interfaces.GenreUnit;
import com.vallenex.android.interfaces.ParentallyRestrictedUnit;
import com.vallenex.android.interfaces.PlayableResource;
import com.vallenex.android.interfaces.PlayableUnit;
import com.vallenex.android.interfaces.PurchasableUnit;
import com.vallenex.android.interfaces.VideoDetailsUnit;
import com.vallenex.android.interfaces.VodAssetUnit;
import com.vallenex.android.interfaces.impl.CommonInfoImpl;
import com.vallenex.android.interfaces.impl.EpisodicImpl;
import com.vallenex.android.interfaces.impl.GenreImpl;
import com.vallenex.android.interfaces.impl.ParentallyRestrictedImpl;
import com.vallenex.android.interfaces.impl.PlayableImpl;
import com.vallenex.android.interfaces.impl.PlayableResourceImpl;
import com.vallenex.android.interfaces.impl.PurchasableImpl;
import com.vallenex.android.interfaces.impl.VideoDetailsImpl;
import com.vallenex.android.interfaces.impl.VodAssetImpl;
import com.vallenex.android.utils.ItvLog;
import com.vallenex.android.utils.async.Pipeline;
import com.vallenex.android.utils.async.Promise;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

// Reads and writes offline asset and series objects as JSON files
public class DownloadAssetStore {
    private static final String TAG = "DownloadAssetStore";
    private static final String VOD_ASSET_PREFIX = "vod_asset_";
    private static final String VOD_SERIES_PREFIX = "vod_series_";

    /**
     * Used to build image requests when load cleans up a series and when delete removes an asset's
     * image.
     */
    private Context context;

    private Pipeline pipeline;
    private ImageCacher imageCacher;

    /**
     * Base of the store. Series directories are created beneath it on save.
     */
    private File rootDir;

    private Gson gson;
    /**
     * Bound to the main looper, so image saves posted from pipeline threads run on the main
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Callback for deleteAsync. It receives the same object that was passed in for deletion.
     */
    public interface TaskDelegate {
        void onDeleteAsyncCompleted(OfflineAssetObject offlineAssetObject);
    }

    /**
     * Gson is set up here, so the store can read and write right after construction. No directory
     * is created until a save.
     */
    public DownloadAssetStore(Context context, File rootDir, Pipeline pipeline, ImageCacher imageCacher) {
        this.context = context;
        this.rootDir = rootDir;
        this.pipeline = pipeline;
        this.imageCacher = imageCacher;
        initGson();
    }

    /**
     * One strategy is used for both serialization and deserialization, so a skipped field is
     * neither written nor read back. Each interface type gets an adapter from
     * GsonInterfaceSerializer paired with its Impl class. The checks compare the declaring class
     * exactly, so a field with the same name declared in a subclass is still handled normally.
     */
    private void initGson() {
        ExclusionStrategy strategy = new ExclusionStrategy() {

            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                // Skip the parent season and series of an asset
                if (f.getDeclaringClass() == ItvVodAssetObject.class) {
                    final String fieldName = f.getName();
                    if (fieldName.equals("season") || fieldName.equals("series")) {
                        return true;
                    }
                }
                // Skip the seasons list of a series
                if (f.getDeclaringClass() == ItvVodSeriesObject.class) {
                    if (f.getName().equals("seasonsList")) return true;
                }
                // Skip paging promise fields
                if (f.getDeclaringClass() == ItvParentObject.class) {
                    // The match is case-insensitive; for example, a field named mPagingPromise is
                    // skipped.
                    if (f.getName().toLowerCase(Locale.getDefault()).contains("pagingpromise")) return true;
                }
                // Skip all PRMContentSource fields
                if (f.getDeclaringClass() == PRMManager.PRMContentSource.class) {
                    // Every field declared in PRMContentSource is skipped, whatever its name.
                    return true;
                }
                // Skip the trailer
                if (f.getDeclaringClass() == VodAssetImpl.class) {
                    // Returning here ends the check for every VodAssetImpl field, so only mTrailer
                    // is skipped.
                    return f.getName().equals("mTrailer");
                }
                return false;
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                // No class is excluded as a whole; exclusion works only field by field.
                return false;
            }
        };

        gson = new GsonBuilder()
                .addSerializationExclusionStrategy(strategy)
                .addDeserializationExclusionStrategy(strategy)
                .registerTypeAdapter(CommonInfoUnit.class, GsonInterfaceSerializer.interfaceSerializer(CommonInfoImpl.class))
                .registerTypeAdapter(EpisodicUnit.class, GsonInterfaceSerializer.interfaceSerializer(EpisodicImpl.class))
                .registerTypeAdapter(GenreUnit.class, GsonInterfaceSerializer.interfaceSerializer(GenreImpl.class))
                .registerTypeAdapter(VodAssetUnit.class, GsonInterfaceSerializer.interfaceSerializer(VodAssetImpl.class))
                .registerTypeAdapter(VideoDetailsUnit.class, GsonInterfaceSerializer.interfaceSerializer(VideoDetailsImpl.class))
                .registerTypeAdapter(ParentallyRestrictedUnit.class, GsonInterfaceSerializer.interfaceSerializer(ParentallyRestrictedImpl.class))
                .registerTypeAdapter(PlayableUnit.class, GsonInterfaceSerializer.interfaceSerializer(PlayableImpl.class))
                .registerTypeAdapter(PlayableResource.class, GsonInterfaceSerializer.interfaceSerializer(PlayableResourceImpl.class))
                .registerTypeAdapter(PurchasableUnit.class, GsonInterfaceSerializer.interfaceSerializer(PurchasableImpl.class))
                .create();
    }

    /**
     * Runs load on a pipeline thread and resolves with the list. The list may be empty when the
     * root is missing or nothing parses.
     */
    public Promise<List<OfflineAssetObject>> loadAsync() {
        return pipeline.makePromise(new Callable<Promise<List<OfflineAssetObject>>>() {
            @Override
            public Promise<List<OfflineAssetObject>> call() throws Exception {
                return Promise.forValue(load());
            }
        });
    }

    /**
     * Returns root-level assets first, then the assets of each series with their series attached.
     * For example, with vod_asset_1.json, vod_series_9.json and vod_series_9/vod_asset_2.json
     * under the root, it returns asset 1 and then asset 2 with series 9 set.
     */
    private List<OfflineAssetObject> load() {
        List<OfflineAssetObject> offlineAssetList = new ArrayList<>();

        // Read all "vod_asset_*" files from the root directory
        offlineAssetList.addAll(readVodAssets(rootDir));

        // Read all "vod_series_*" files from the root directory
        File[] vodSeriesFiles = rootDir.listFiles((dir, name) -> name.startsWith(VOD_SERIES_PREFIX));
        // listFiles returns null when rootDir doesn't exist or can't be listed, which leaves only
        // the root assets already read.
        if (vodSeriesFiles != null) {
            for (File vodSeriesFile : vodSeriesFiles) {
                // The prefix also matches the vod_series_<id> directories themselves. They are
                // skipped here and reached through their .json file instead.
                if (vodSeriesFile.isDirectory()) continue;

                try {
                    JsonReader reader = new JsonReader(new FileReader(vodSeriesFile));
                    ItvVodSeriesObject series = gson.fromJson(reader, ItvVodSeriesObject.class);
                    if (series != null) {
                        // The assets of a series are stored in the vod_series_<id> directory next to its file
                        final File downloadSeriesDir = new File(vodSeriesFile.getParentFile(), VOD_SERIES_PREFIX + series.getContentId());
                        // If the directory is missing, the series file is kept but adds no assets.
                        if (downloadSeriesDir.exists()) {
                            List<OfflineAssetObject> seriesAssets = readVodAssets(downloadSeriesDir);
                            // If series has no assets left for it, then delete it to avoid orphan series
                            if (seriesAssets.isEmpty()) {
                                // seriesAssets is also empty when every asset file in the
                                // directory fails to parse. File.delete removes a directory only
                                // if it is empty, while the series file and its image are removed
                                // either way.
                                downloadSeriesDir.delete();
                                vodSeriesFile.delete();
                                ImageRequest imageRequest = DownloadManager.getImageRequestNoCallback(context, series);
                                deleteImageFile(imageRequest);
                            } else {
                                for (OfflineAssetObject assetObject : seriesAssets) {
                                    // The series object is read once from its own file and
                                    // attached to every asset in its directory.
                                    assetObject.setSeries(series);
                                }
                                offlineAssetList.addAll(seriesAssets);
                            }
                        }
                    }
                    // A file that fails to read or parse is logged and skipped, so one bad series
                    // doesn't stop the rest of the load.
                    reader.close();
                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return offlineAssetList;
    }

    /**
     * Lists only files directly inside the directory whose names start with vod_asset_. A missing
     * directory gives an empty list, and a file that fails to parse is logged and skipped.
     */
    private List<OfflineAssetObject> readVodAssets(File vodAssetDirectory) {
        List<OfflineAssetObject> offlineAssets = new ArrayList<>();
        File[] offlineAssetFiles = vodAssetDirectory.listFiles((parent, name) -> name.startsWith(VOD_ASSET_PREFIX));
        if (offlineAssetFiles != null) {
            for (File vodAsset : offlineAssetFiles) {
                if (vodAsset.isDirectory()) continue;
                try {
                    JsonReader reader = new JsonReader(new FileReader(vodAsset));
                    OfflineAssetObject asset = gson.fromJson(reader, OfflineAssetObject.class);
                    // Gson returns null for an empty file, so such a file is left out rather than
                    // added as an empty asset.
                    if (asset != null) {
                        offlineAssets.add(asset);
                    }
                    reader.close();
                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return offlineAssets;
    }

    /**
     * Writes on the calling thread and throws IOException if a file can't be written. The series
     * file is written first, then the asset file, whose path depends on whether the asset has a
     * series.
     */
    public void save(OfflineAssetObject offlineAssetObject) throws IOException {
        ItvLog.d(TAG, "save offlineAssetObject=" + offlineAssetObject);

        ItvVodSeriesObject series = offlineAssetObject.getSeries();
        if (series != null) {
            saveSeries(series);
        }

        File offlineFile = new File(rootDir, getVodAssetFilename(offlineAssetObject));
        // Creates vod_series_<id> for a series asset; otherwise the parent is rootDir itself. For
        // example, asset 5 in series 9 goes to rootDir/vod_series_9/vod_asset_5.json.
        offlineFile.getParentFile().mkdirs();
        FileWriter writer = new FileWriter(offlineFile);
        gson.toJson(offlineAssetObject, writer);
        writer.flush();
        writer.close();

        // The image save is posted to the main thread and runs after save returns.
        handler.post(() -> imageCacher.saveOfflineContentImage(ItvFusionApp.getInstance(),
                DownloadManager.getImageRequestNoCallback(ItvFusionApp.getInstance(), offlineAssetObject)));
    }

    /**
     * Writes only once per series: an existing file is left untouched, and no image save is posted
     * again, so later changes to the series object are not stored here.
     */
    private void saveSeries(ItvVodSeriesObject series) throws IOException {
        File seriesFile = new File(rootDir, getVodSeriesFilename(series));
        if (!seriesFile.exists()) {
            seriesFile.getParentFile().mkdirs();
            FileWriter writer = new FileWriter(seriesFile);
            gson.toJson(series, writer);
            writer.flush();
            writer.close();

            handler.post(() -> imageCacher.saveOfflineContentImage(ItvFusionApp.getInstance(),
                    DownloadManager.getImageRequestNoCallback(ItvFusionApp.getInstance(), series)));
        }
    }

    /**
     * Queues a save, at MEDIUM priority, of a copy built with the copy constructor at call time.
     */
    public void saveAsync(OfflineAssetObject offlineAssetObject) {
        final OfflineAssetObject copy = new OfflineAssetObject(offlineAssetObject);
        ItvLog.d(TAG, "saveAsync offlineAssetObject=" + copy);

        Pipeline.Task task = new Pipeline.Task(() -> {
            save(copy);
            return null;
        }, Pipeline.Priority.MEDIUM);

        pipeline.submit(task);
    }

    private void deleteImageFile(ImageRequest imageRequest) {
        imageCacher.deleteFile(imageRequest);
    }

    /**
     * Returns File.delete's result for the asset file only, and the image delete runs either way.
     * The series file and directory stay, and load removes them once no assets are left.
     */
    public boolean delete(OfflineAssetObject offlineAssetObject) {
        File offlineFile = new File(rootDir, getVodAssetFilename(offlineAssetObject));
        boolean deleted = offlineFile.delete();
        deleteImageFile(DownloadManager.getImageRequestNoCallback(context, offlineAssetObject));
        return deleted;
    }

    /**
     * The delegate receives the original object in onFinish. The boolean result of delete is not
     * passed on to it.
     */
    public void deleteAsync(final OfflineAssetObject offlineAssetObject, final TaskDelegate task) {
        Pipeline.Task deleteTask = new Pipeline.Task(() -> {
            delete(offlineAssetObject);
            return null;
        }, new Promise.Callback<Object>() {
            @Override
            public void onFinish(Future<Object> future) {
                task.onDeleteAsyncCompleted(offlineAssetObject);
            }
        }, Pipeline.Priority.MEDIUM);

        pipeline.submit(deleteTask);
    }

    /**
     * For example, asset 5 in series 9 maps to "vod_series_9/vod_asset_5.json", and asset 5
     * without a series maps to "vod_asset_5.json".
     */
    private String getVodAssetFilename(final OfflineAssetObject offlineAssetObject) {
        ItvVodSeriesObject series = offlineAssetObject.getSeries();
        if (series != null) {
            return VOD_SERIES_PREFIX + series.getContentId() + "/" + VOD_ASSET_PREFIX + offlineAssetObject.getContentId() + ".json";
        } else {
            return VOD_ASSET_PREFIX + offlineAssetObject.getContentId() + ".json";
        }
    }

    /**
     * The series file sits at the root, beside the vod_series_<id> directory that holds its
     * assets.
     */
    private String getVodSeriesFilename(final ItvVodSeriesObject seriesObject) {
        return VOD_SERIES_PREFIX + seriesObject.getContentId() + ".json";
    }
}
