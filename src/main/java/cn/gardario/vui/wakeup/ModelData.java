/*
 * Makes sure the wake-up model files exist under WakeUpConfig.modelDir with an expected MD5 before
 * the engine loads them. initModel walks a two-row table, picks an asset folder for each row by
 * its index, and calls checkAndCopyModel, which keeps a file whose checksum matches and otherwise
 * rebuilds it from the assets through copyAssets. The first row that fails ends the walk with
 * false. The copy helpers are static; the table lives on a lazily created single instance.
 */
package cn.gardario.vui.wakeup;

import android.content.Context;

import cn.gardario.common.FileTool;
import cn.gardario.common.util.LogUtil;
import cn.gardario.preference.WakeUpConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ModelData {
    /**
     * Each row is {file name, MD5 hex}; row order matters because initModel picks the asset folder
     * by index, row 0 from am0 and row 1 from wakeup.
     */
    private final String[][] modelEntries = {
            {"am.dat","664b6f97b1ef49eee85d6468bcadca81"},
            {"wakeup.dat","0c0bc0b745c89ce056ded4d036079dfd"}
    };
    /**
     * Used when initModel gets farField true. Only the am.dat checksum differs from
     * modelEntries.
     */
    private final String[][] modelEntriesAlt = {
            {"am.dat","7e90673c681b177f342dc025151b1bb0"},
            {"wakeup.dat","0c0bc0b745c89ce056ded4d036079dfd"}
    };

    private static ModelData instance;

    public static ModelData getInstance() {
        if(instance == null) {
            instance = new ModelData();
        }
        return instance;
    }

    /**
     * Concatenates every file listed under assetsPath, in the order the asset manager lists them,
     * into the single file named by dstDir, which is a file path, not a folder. Any exception
     * returns false and may leave a partly written file; an empty asset folder yields an empty
     * file and true.
     */
    public static boolean copyAssets(Context context,String assetsPath,String dstDir) {
        FileOutputStream out = null;
        try {
            FileTool.isPathValid(dstDir);
            File file = new File(dstDir);
            String fileNames[] = context.getAssets().list(assetsPath);
            out = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            for (String fileName : fileNames) {
                int len = 0;
                int count = buffer.length;
                InputStream in = context.getAssets().open(assetsPath + "/" + fileName);
                // Copies in 1 KB chunks; read returns -1 at the end of each asset, which ends the
                // inner loop.
                while ((len = in.read(buffer, 0, count)) > 0) {
                    // Append the read data to the output file.
                    out.write(buffer, 0, len);
                }
                if (in != null) {
                    //close input file
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.d("WakeUpModelData", "init asr model error");
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
        return true;
    }

    /**
     * With extracted false and an existing file whose MD5 matches, returns true without copying; a
     * mismatch, a missing file or extracted true all recopy from the assets. initModel always
     * passes false.
     */
    public static boolean checkAndCopyModel(Context context, String asset, String filename, String sum, boolean extracted) {
        String out = WakeUpConfig.modelDir + filename;
        if (!extracted) {
            File file = new File(out);
            if (file.exists()) {
                if (Md5Checker.verify(sum, file)) {
                    LogUtil.d("WakeUpModelData", "checkMD5 model file " + out + " is ok");
                    return true;
                } else {
                    LogUtil.d("WakeUpModelData", "reset model file " + out);
                    return copyAssets(context, asset, out);
                }
            }
        }
        return copyAssets(context, asset, out);
    }

    /**
     * farField true uses modelEntriesAlt with am.dat taken from am1, false uses modelEntries with
     * am0; wakeup.dat has the same folder and checksum either way. E.g. switching to far field
     * with a near-field am.dat on disk fails the am1 checksum, so am.dat is recopied from am1.
     */
    public boolean initModel(Context context, boolean farField) {
        String assetDir = "";
        String[] model;

        if (!farField) {
            for (int i = 0; i < modelEntries.length; i++) {
                model = modelEntries[i];
                String filename = model[0];
                String sum = model[1];
                if(i == 0){
                    assetDir = "am0";
                }else if(i == 1){
                    assetDir = "wakeup";
                }
                if(!checkAndCopyModel(context, assetDir, filename, sum, false)){
                    LogUtil.d("WakeUpModelData", "ModelData initModel error:" + filename);
                    return false;
                }
            }
        } else {
            for (int i = 0; i < modelEntriesAlt.length; i++) {
                model = modelEntriesAlt[i];
                String filename = model[0];
                String sum = model[1];
                if(i == 0){
                    assetDir = "am1";
                }else if(i == 1){
                    assetDir = "wakeup";
                }
                if(!checkAndCopyModel(context, assetDir, filename, sum, false)){
                    LogUtil.d("WakeUpModelData", "ModelData initModel error:" + filename);
                    return false;
                }
            }
        }
        return true;
    }
}
