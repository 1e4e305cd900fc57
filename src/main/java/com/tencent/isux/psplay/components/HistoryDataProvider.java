/*
 * Keeps a singleton history of saved bitmaps: each saved image is a file in the app's files
 * directory, and an in-memory list of name/time maps mirrors those files for index-based lookup.
 * addOneItem writes a file and sets the dirty flag; updateArrayListData then rebuilds and sorts
 * the list newest first, and the index getters and removeOneHistoryRecord read that list. A
 * separate path writes one image into a JPEGCache subfolder of the cache directory, remembers its
 * path for the getters, and clearJpegCache removes that folder. The static helpers read a shared
 * static context that getInstance fills in, so getInstance must run before them.
 */
package com.tencent.isux.psplay.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;

import com.tencent.isux.psplay.R;
import com.tencent.isux.psplay.core.AppUtils;
import com.tencent.stats.Analytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

public final class HistoryDataProvider {
    /**
     * Set to the application object on every getInstance call; saveBitmapToData, getBitmapFromData
     * and getHistoryFileCount check it and return a failure value while it is still null.
     */
    private static Context context = null;
    
    /**
     * Starts true so that the first updateArrayListData call loads the list from disk.
     */
    private boolean dirty = true;
    
    /**
     * Raw list of HashMaps, each holding the keys imgFileName and imgFileLastModifiedTime as
     * strings; every getter casts entries back on that assumption.
     */
    private ArrayList items = null;
    
    /**
     * Written together by saveAsJpegToCacheDir and read by the getters and clearJpegCache;
     * volatile, so a reader on another thread sees each latest value. They stay null until the
     * first save.
     */
    private volatile String cacheDetailDir = null;
    private volatile String cacheFilePath = null;
    private volatile String cacheFileName = null;
    
    /**
     * Sorts the list newest first by stored modification time; see HistoryTimeComparator.
     */
    Comparator timeComparator = new HistoryTimeComparator(this);
    
    /**
     * Holder class idiom: the JVM creates the instance only when getInstance first touches this
     * class, and class initialization makes that creation happen once.
     */
    private static class InstanceHolder {
        /**
         * This is the static variable to save the Singleton instance.
         */
        static final HistoryDataProvider instance = new HistoryDataProvider();
    }

    /**
     * The private constructor to avoid creating instances from outside.
     */
    private HistoryDataProvider() {
        items = new ArrayList(10);
    }
    
    /**
     * Refreshes the static context before returning the shared instance, so calling this once is
     * what enables the static file helpers.
     */
    public static HistoryDataProvider getInstance() {
        context = PsPlayApplication.getInstance();
        
        return InstanceHolder.instance;
    }
    
    /**
     * Deletes a directory tree: the contents first via delAllFile, then the now-empty folder,
     * since File.delete fails on a directory that still has entries. Returns false, and keeps the
     * folder, if any part of the contents could not be removed.
     */
    private static boolean delFolder(String folderPath) {
        boolean rst = true;
        try {
            String filePath = folderPath;
           rst = delAllFile(folderPath); //删除完里面所有内容
           if (!rst) {
              Analytics.reportError(context, "HistoryDataProvider: >>> delFolder() delAllFile failed!");
           } else {
              filePath = filePath.toString();
              java.io.File myFilePath = new java.io.File(filePath);
              rst = myFilePath.delete(); //删除空文件夹
              if (!rst) {
                 Analytics.reportError(context, "HistoryDataProvider: >>> delFolder() delete myFilePath " + myFilePath + " failed!");
              }
           }
        } catch (Exception e) {
           rst = false;
           System.out.println("delFolder() failed! ");
           Analytics.reportError(context, "HistoryDataProvider: delFolder() failed! ");
           Analytics.reportException(context, e);
           e.printStackTrace();
        }
        return rst;
    }
    
    /**
     * Save bitmap to data.
     */
    private static boolean saveBitmapToData(Bitmap bmpToSave) {
        boolean fileSaveSucceed = true;
        try {
            // Fixed to png, so toString gives the .png extension used in the file name.
            ImageFormat fileFormat = ImageFormat.png;
            
            String fileName = "";
            // The name comes from the current time in the default locale as year-month-day
            // hour:minute:second marker, which getItemFileName later splits back apart. Two saves
            // in the same second map to the same name, and the second overwrites the first.
            java.text.SimpleDateFormat dateFormat = new java.text.SimpleDateFormat("yyyy-MM-dd h:mm:ss a", Locale.getDefault());
            fileName = dateFormat.format(new java.util.Date());
            
            //Check entry parameters.
            if (bmpToSave == null) {
                fileSaveSucceed = false;
                Analytics.reportError(context, "HistoryDataProvider: SaveBitmapToData() >> arguments is invalid, bmpToSave can't be null!");
            } else if (context == null) {
                fileSaveSucceed = false;
                Analytics.reportError(context, "HistoryDataProvider: ERROR: SaveBitmapToData() HistoryDataProvider.context is null!");
            } else {
                // Files go straight into the files directory, the same directory
                // updateArrayListData lists to build the history.
                String dataDir = context.getFilesDir().getPath() + File.separator 
                                + fileName + "." + fileFormat.toString();
    
                FileOutputStream dataFos = null;
                dataFos = new FileOutputStream(dataDir);
                try {
                    if (fileFormat == ImageFormat.png) {
                        // Android ignores the quality value for PNG, which is lossless.
                        bmpToSave.compress(CompressFormat.PNG, 80, dataFos);
                    } else if (fileFormat == ImageFormat.jpeg) {
                        bmpToSave.compress(CompressFormat.JPEG, 80, dataFos);
                    } else {
                        bmpToSave.compress(CompressFormat.PNG, 80, dataFos);
                    }
                    dataFos.flush();
                } finally {
                    // Closing in finally releases the file even when compress or flush throws; the
                    // outer catch still turns that into false.
                    dataFos.close();
                }
            }
        } catch (Exception e) {
            fileSaveSucceed = false;
            if (e.getMessage() != null) {
                Analytics.reportError(context, "HistoryDataProvider: " + e.getMessage());
            } else {
                e.printStackTrace();
            }
            Analytics.reportError(context, "HistoryDataProvider: SaveBitmapToData(), Exception! ");
            Analytics.reportException(context, e);
        }
        
        return fileSaveSucceed;
    }

    /**
     * Empties a directory without deleting it, walking each entry once: files are deleted directly
     * and subdirectories through delFolder. It stops at the first failure and returns false; a
     * missing path or a plain file also gives false, while an empty directory gives true.
     */
    private static boolean delAllFile(String path) {
        boolean rst = true;
       File file = new File(path);
       if (!file.exists()) {
          Analytics.reportError(context, "HistoryDataProvider: >>> dir " + path + " not exist!!!");
          rst = false;
       } else if (!file.isDirectory()){
           Analytics.reportError(context, "HistoryDataProvider: >>> dir " + path + " is not a directory!!!");
           rst = false;
       } else {
           String[] tempList = file.list();
           File temp = null;
           for (int i = 0; i < tempList.length; i++) {
              // Avoids a doubled separator when the caller's path already ends in one.
              if (path.endsWith(File.separator)) {
                 temp = new File(path + tempList[i]);
              } else {
                 temp = new File(path + File.separator + tempList[i]);
              }
              if (temp.isFile()) {
                 rst = temp.delete();
                 if (!rst) {
                    Analytics.reportError(context, "HistoryDataProvider: >>> delete file " + temp + " falied!");
                    break;
                 }
              }
              if (temp.isDirectory()) {//如果是子文件夹
                 // Subfolders go through delFolder, which calls back into this method. The two
                 // recurse down the tree.
                 rst = delFolder(path+"/"+ tempList[i]);//先删除文件夹里面的文件
                 if (!rst) {
                    Analytics.reportError(context, "HistoryDataProvider: >>> delFolder " + temp + " falied!");
                    break;
                 }
              }
           }
       }
        
        return rst;
    }
    
    /**
     * Get bitmap from file.
     */
    private static Bitmap getBitmapFromData(String fileNameStr) {
        Bitmap tmpBmp = null;
        FileInputStream bis = null;
        FileInputStream fis = null;
        try {
            if (context == null) {
                Analytics.reportError(context, "HistoryDataProvider: ERROR: GetBitmapFromData() HistoryDataProvider.context is null!");
                return tmpBmp;
            } else {
                    fis = context.openFileInput(fileNameStr);
            }
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            Analytics.reportError(context, "HistoryDataProvider: GetBitmapFromData(), FileNotFoundException! ");
            Analytics.reportException(context, ex);
        }
        // The file is reached by absolute path under the files directory, matching where
        // saveBitmapToData wrote it; a missing file leaves bis null and the method returns null.
        String dataDir = context.getFilesDir().getPath() + File.separator + fileNameStr;
        try {
            bis = new FileInputStream(dataDir);
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            Analytics.reportError(context, "HistoryDataProvider: GetBitmapFromData(), new FileInputStream(dataDir), FileNotFoundException! ");
            Analytics.reportException(context, ex);
        }
        // Decoding is left to AppUtils.readBitmapFromStream; both streams are closed afterward
        // whatever it returns.
        tmpBmp = bis == null ? null : AppUtils.readBitmapFromStream(bis);
        try {
            if (bis != null) bis.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            Analytics.reportError(context, "HistoryDataProvider: GetBitmapFromData(), bis.close(), IOException! ");
            Analytics.reportException(context, ex);
        }
        try {
            if (fis != null) fis.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            Analytics.reportError(context, "HistoryDataProvider: GetBitmapFromData(), fis.close(), IOException! ");
            Analytics.reportException(context, ex);
        }
        
        return tmpBmp;
    }
    
    /**
     * Get history file amount.
     */
    public static int getHistoryFileCount() {
        int fileCount = -1;
        
        if (context == null) {
            Analytics.reportError(context, "HistoryDataProvider: ERROR: addOneHistoryRecord() HistoryDataProvider.context is null!");
        } else {
            // Counts every entry in the files directory, subdirectories included, whereas
            // updateArrayListData keeps only regular files, so this can exceed getItemCount; -1
            // means no context.
            fileCount = context.getFilesDir().listFiles().length;
        }
        
        return fileCount;
    }
    
    private void logItems() {
        int size = items.size();
        for (int i = 0; i < size; i ++) {
            String imgFileName = (String)((HashMap)items.get(i)).get("imgFileName");
        }
    }
    
    /**
     * Save one item to the files dir and mark the list for reloading.
     */
    public final int addOneItem(Bitmap bmpToSave) {
        int result = -1;

        if (saveBitmapToData(bmpToSave)) {
            result = 0;
            // Only flags the list; the new file does not appear in getItemCount or the index
            // getters until updateArrayListData runs.
            dirty = true;
        } else {
            Analytics.reportError(context, "HistoryDataProvider: addOneItem() failed!");
        }
        
        return result;
    }

    /**
     * Get an item according to index.
     */
    public final Bitmap getItemBitmap(int index) {
        Bitmap tmpBmp = null;
        int totalSize = items.size();
        // An empty history yields the placeholder drawable rather than null, while an out-of-range
        // index yields null.
        if (totalSize == 0) {
            if (context == null) {
                Analytics.reportError(context, "HistoryDataProvider: ERROR: getItemFromArrayList() HistoryDataProvider.context is null!");
            } else {
                tmpBmp = AppUtils.loadRawBitmapPurgeable(context, R.drawable.no_history_record);
            }
        } else if ((index < 0) || (index + 1 > totalSize)) {
            Analytics.reportError(context, "HistoryDataProvider: ERROR: getItemFromArrayList() arguments is invalid! location = " 
                    + index + ", totalSize = " + totalSize);
        } else {
            String rawFileName = (String)((HashMap)items.get(index)).get("imgFileName");
            
            tmpBmp = getBitmapFromData(rawFileName);
        }
        
        return tmpBmp;
    }
    
    /**
     * Save a Bitmap as a PNG/JPEG file to cache dir.
     */
    public final boolean saveAsJpegToCacheDir(Bitmap bmpToSave, ImageFormat fileFormat) {
        boolean result = true;
        
        if (fileFormat == null) {
            fileFormat = ImageFormat.png;
        }
        
        String fileNameStr = "";
        // Hyphens throughout, unlike the history file names, and hh gives a 12-hour value, so the
        // name has no spaces or colons.
        java.text.SimpleDateFormat dateFormat = new java.text.SimpleDateFormat("yyyy-MM-dd-hh-mm-ss-a", Locale.getDefault());
        fileNameStr = dateFormat.format(new java.util.Date());
        
        //Check entry parameters.
        if (bmpToSave == null) {
            result = false;
            Analytics.reportError(context, "HistoryDataProvider: ERROR: saveAsJPEGFileToCacheDir() >> arguments is invalid, bmpToSave can't be null!");
        } else if (context == null) {
            result = false;
            Analytics.reportError(context, "HistoryDataProvider: ERROR: saveAsJPEGFileToCacheDir() HistoryDataProvider.context is null!");
        } else {
            String cacheDetailDir = context.getCacheDir().getPath() + File.separator + "JPEGCache";
            String cacheDetailFileName = fileNameStr + ((fileFormat == ImageFormat.jpeg) ? ".jpeg" : ".png");
            String cacheDetailFilePath = cacheDetailDir + File.separator + cacheDetailFileName;
            
            // The fields are updated before the directory is prepared and the file written, so
            // they name the new file even when a later step fails.
            this.cacheDetailDir = cacheDetailDir;
            this.cacheFilePath = cacheDetailFilePath;
            this.cacheFileName = cacheDetailFileName;
            
            // The folder holds at most the latest image: it is created when missing, otherwise
            // emptied first, and a failure at either step returns false without writing.
            File file_dir = new File(cacheDetailDir);
            if (!file_dir.exists()) {
                if (!file_dir.mkdir()) {
                    Analytics.reportError(context, "HistoryDataProvider: >>> create dir " + cacheDetailDir + " failed!");
                    return false;
                }
            } else if (!delAllFile(cacheDetailDir)) {
                Analytics.reportError(context, "HistoryDataProvider: >>> delAllFile of dir " + cacheDetailDir + " falied!");
                return false;
            }
            
            FileOutputStream dataFos = null;
            try {
                dataFos = new FileOutputStream(cacheDetailFilePath);
                
                if (fileFormat == ImageFormat.png) {
                    bmpToSave.compress(CompressFormat.PNG, 80, dataFos);
                } else if (fileFormat == ImageFormat.jpeg) {
                    bmpToSave.compress(CompressFormat.JPEG, 80, dataFos);
                } else {
                    bmpToSave.compress(CompressFormat.PNG, 80, dataFos);
                }
                dataFos.flush();
                dataFos.close();
                
                // chmod modes: 771 lets others traverse the folder and 664 lets them read the
                // file, so another process can open it by the path getCacheFilePath returns. exec
                // starts the commands without waiting for them.
                Runtime runtime = Runtime.getRuntime();
                runtime.exec("chmod 771 " + cacheDetailDir);
                runtime.exec("chmod 664 " + cacheDetailFilePath);
            } catch (FileNotFoundException e) {
                result = false;
                if (e.getMessage() != null) {
                    Analytics.reportError(context, "HistoryDataProvider: " + e.getMessage());
                } else {
                    e.printStackTrace();
                }
                Analytics.reportError(context, "HistoryDataProvider: saveAsJPEGFileToCacheDir(), FileNotFoundException! ");
                Analytics.reportException(context, e);
            } catch (IOException e) {
                result = false;
                if (e.getMessage() != null) {
                    Analytics.reportError(context, "HistoryDataProvider: " + e.getMessage());
                } else {
                    e.printStackTrace();
                }
                Analytics.reportError(context, "HistoryDataProvider: saveAsJPEGFileToCacheDir(), IOException! ");
                Analytics.reportException(context, e);
            } finally {
                try {
                    // Covers the paths where an exception skipped the close above.
                    if (dataFos != null) dataFos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        
        return result;
    }
    
    /**
     * Get total item amount.
     */
    public final int getItemCount() {
        // Reflects the list as last built, not the files currently on disk.
        int size = items.size();
        
        return size;
    }

    /**
     * Get item file name according to index.
     */
    public final String getItemRawFileName(int location) {
        // Empty string for an empty list, the text Get fileName failed! for an out-of-range index,
        // else the stored file name with its extension.
        String fileName = "";
        int totalSize = items.size();
        if (totalSize == 0) {
            fileName = "";
        } else if ((location < 0) || (location +1 > totalSize)) {
            fileName = "Get fileName failed!";
            Analytics.reportError(context, "HistoryDataProvider: ERROR: getItemRawFileNameFromArrayList() arguments is invalid! location = " 
                    + location + ", totalSize = " + totalSize);
        } else {
            fileName = (String)((HashMap)items.get(location)).get("imgFileName");
        }
        
        return fileName;
    }
    
    /**
     * Get item file name according to index.
     */
    public final String getItemFileName(int location) {
        String fileName = "";
        int totalSize = items.size();
        if (totalSize == 0) {
            fileName = "";
        } else if ((location < 0) || (location +1 > totalSize)) {
            fileName = "Get fileName failed!";
            Analytics.reportError(context, "HistoryDataProvider: ERROR: getItemFileNameFromArrayList() arguments is invalid! location = " + location + ", totalSize = " + totalSize);
        } else {
            String str = (String)((HashMap)items.get(location)).get("imgFileName");
            // Space, dash, colon and dot are the separators saveBitmapToData's name pattern puts
            // between its fields, plus the extension dot; any file whose name splits differently
            // fails the count check below.
            StringTokenizer stringTokenizer = new StringTokenizer(str, " -:.");
            int tokenCount = stringTokenizer.countTokens();
            String[] tokens = new String[tokenCount];
            // Tokens: year month day hour minute second am_pm ext
            int i = 0;
            while(stringTokenizer.hasMoreTokens()) {
                tokens[i++] = stringTokenizer.nextToken();
            }
            // The check runs after filling the array, which is sized from countTokens, so the loop
            // cannot overrun.
            if (tokenCount != 8) {
                Analytics.reportError(context, "HistoryDataProvider: ERROR: getItemFileNameFromArrayList(), ### <<<>>> ###: " + "number = " + tokenCount);
                return "Get fileName failed!";
            }
            
            // Display form: year/month/day hour:minute am_pm
            fileName = tokens[0] + "/" + tokens[1] + "/";
            fileName += tokens[2] + " ";
            fileName += tokens[3] + ":" + tokens[4] + " ";
            // Seconds and extension are dropped; the marker goes through AppUtils.adjustAmPmSymbol
            // for display.
            fileName += AppUtils.adjustAmPmSymbol(tokens[6]);
        }
       
        return fileName;
    }
    
    /**
     * Reload the item list from the files dir.
     */
    public final void updateArrayListData() {
        if (context == null) {
            Analytics.reportError(context, "HistoryDataProvider: ERROR: updateArrayListData() HistoryDataProvider.context is null!");
        } else if (dirty) {
            // Cleared before reading, so the next reload waits for another addOneItem.
            dirty = false;
            File[] files = context.getFilesDir().listFiles();
            items.clear();
            String s = "updateArrayListData() " + files.length + " files!";
            String fileName;
            long lastModified;
            
            if (files != null) {  
                // Every regular file in the files directory becomes an entry, whatever its name;
                // subdirectories are skipped.
                for (File file : files) {
                    if (file.isFile()) {
                        fileName = file.getName();
                        lastModified = file.lastModified();
                        Map newMap = new HashMap();
                        newMap.put("imgFileName", fileName);
                        // The time is stored as a decimal string of milliseconds, which
                        // HistoryTimeComparator compares as text.
                        newMap.put("imgFileLastModifiedTime", String.valueOf(lastModified));
                        items.add(newMap);
                    } 
                }  
            }
            
            // Sorting newest first makes index 0 the most recent save for all index-based getters.
            Collections.sort(items, timeComparator);
            logItems();
        }
    }

    /**
     * Remove one history record from arrayList.
     */
    public final int removeOneHistoryRecord(int location) {
        String tmpFileName = "";
        File file = null;
        int result = -1;
        
        // Returns -2 for an empty list, -1 when the file is missing or cannot be deleted, and 0 on
        // success; location must lie within the list, since ArrayList.get throws otherwise.
        if (items.size() == 0) {
            result = -2;
        } else {
            tmpFileName = (String)((HashMap)items.get(location)).get("imgFileName");
            
            file = new File(context.getFilesDir(), tmpFileName); 
            if (file.exists()) {
                // The entry is removed only after the file is gone, so list and disk stay matched;
                // dirty is left as is, since the list already reflects the deletion.
                if (file.delete()) {
                    int sizeBeforeDelete = items.size();
                    items.remove(location);
                    int sizeAfterDelete = items.size();
                    
                    // A size change of exactly one confirms the removal; otherwise it is reported
                    // but the result stays 0 because the file itself was deleted.
                    boolean arrayListDeleteSucceed = (sizeBeforeDelete - sizeAfterDelete == 1);
                    if (!arrayListDeleteSucceed) {
                        Analytics.reportError(context, "HistoryDataProvider: removeOneHistoryRecord() mArrayList remove file: " + tmpFileName + " failed!");
                    }
                    
                    result = 0;
                } else {
                    result = -1;
                    Analytics.reportError(context, "HistoryDataProvider: removeOneHistoryRecord() failed!");
                }
            } else {
                result = -1;
                Analytics.reportError(context, "HistoryDataProvider: ERROR: removeOneHistoryRecord(), file: " + tmpFileName + " is not exist!");
            }
        }
        
        return result;
    }
    
    /**
     * Null until the first saveAsJpegToCacheDir call; afterwards the path of the most recent
     * attempt.
     */
    public final String getCacheFilePath() {
        return this.cacheFilePath;
    }
    
    public final String getCacheFileName() {
        return this.cacheFileName;
    }
    
    /**
     * Deletes the whole JPEGCache folder, not just its file, so the next save recreates it; with
     * no prior save there is nothing to delete and true is returned. The path fields keep their
     * values afterward.
     */
    public final boolean clearJpegCache() {
        boolean result = true;
        
        if (cacheDetailDir != null) {
            if (!delFolder(cacheDetailDir)) {
                result = false;
                Analytics.reportError(context, "HistoryDataProvider: >>> delFolder of dir " + cacheDetailDir + " falied!");
            }
        }
        
        return result;
    }
}
