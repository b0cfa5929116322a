/*
 * Puts patch dex or jar files at the front of the app class loader's dex element list, so a class
 * lookup finds the patch copy before the app's own. getDexDir gives the directory where patches
 * are kept. install builds a DexClassLoader over the files, reads both loaders'
 * pathList.dexElements through getField, and writes back a merged array with the patches first.
 * Every failure is logged and returns false, and the app's array is replaced only in the last
 * step.
 */
package com.ralriren.investment.android.patch;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;

import dalvik.system.BaseDexClassLoader;
import dalvik.system.DexClassLoader;

/**
 * Puts patch dex/jar files in front of the app's own dex elements, the way MultiDex adds
 * secondary dex files, so a class in a patch shadows the app's copy.
 */
final class MultiDexPatch {

    private static final String TAG = MultiDexPatch.class.getSimpleName();

    private static final String PATCH_DIR_NAME = "patches";

    private MultiDexPatch() {
    }

    /**
     * @return files/patches, where patches are downloaded and kept, created if missing
     */
    static File getDexDir(Context context) throws IOException {
        File dir = new File(context.getFilesDir(), PATCH_DIR_NAME);
        // The second isDirectory check covers the directory being created by someone else between
        // the first check and mkdirs, which then returns false; it throws only when the directory
        // still does not exist.
        if (!dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory()) {
            throw new IOException("Failed to create dex directory " + dir.getPath());
        }
        return dir;
    }

    /**
     * Installs all files or none: earlier files come first, all before the app's dex elements.
     *
     * @return true when installed (or nothing to install), false on any failure
     */
    static synchronized boolean install(Context context, ArrayList<File> files) {
        // A null or empty list installs nothing and counts as success.
        if (files == null || files.isEmpty()) {
            return true;
        }
        ClassLoader loader = context.getClassLoader();
        // The pathList and dexElements fields read below are looked up on a BaseDexClassLoader;
        // any other loader is refused before anything changes.
        if (!(loader instanceof BaseDexClassLoader)) {
            PatchLog.e(TAG, "unsupported class loader: " + loader);
            return false;
        }
        // Joins the absolute paths with File.pathSeparator, e.g. a.dex and b.jar give
        // "/…/a.dex:/…/b.jar"; a null or non-file entry aborts before any loader is built, which
        // keeps the install all-or-nothing.
        StringBuilder dexPath = new StringBuilder();
        for (File file : files) {
            if (file == null || !file.isFile()) {
                PatchLog.e(TAG, "missing dex file: " + file);
                return false;
            }
            if (dexPath.length() > 0) {
                dexPath.append(File.pathSeparator);
            }
            dexPath.append(file.getAbsolutePath());
        }
        try {
            // The patch loader has the app loader as its parent; only its parsed dex elements are
            // used, never the loader itself.
            File optimizedDir = context.getDir(InjectTool.PATCH_CACHE_NAME, Context.MODE_PRIVATE);
            DexClassLoader patchLoader = new DexClassLoader(dexPath.toString(),
                    optimizedDir.getAbsolutePath(), null, loader);
            Object appPathList = getField(loader, "pathList").get(loader);
            Object patchPathList = getField(patchLoader, "pathList").get(patchLoader);
            Field elementsField = getField(appPathList, "dexElements");
            Object[] appElements = (Object[]) elementsField.get(appPathList);
            Object[] patchElements = (Object[]) getField(patchPathList, "dexElements")
                    .get(patchPathList);
            // Fewer elements than files means at least one file did not load, so the whole install
            // is refused and the app's list stays as it was.
            if (patchElements == null || patchElements.length < files.size()) {
                PatchLog.e(TAG, "not all patches loaded: " + files);
                return false;
            }
            // The merged array must have the platform's element type, taken from the existing
            // array, or the reflective set would reject it. Example: 2 patch elements and 3 app
            // elements give [p0, p1, a0, a1, a2].
            Object[] combined = (Object[]) Array.newInstance(
                    appElements.getClass().getComponentType(),
                    patchElements.length + appElements.length);
            System.arraycopy(patchElements, 0, combined, 0, patchElements.length);
            System.arraycopy(appElements, 0, combined, patchElements.length, appElements.length);
            // Replacing the field is the only change made to the app loader, so every earlier
            // failure leaves it untouched; classes that were already loaded keep their old
            // definitions.
            elementsField.set(appPathList, combined);
            PatchLog.d(TAG, "installed: " + files);
            return true;
        } catch (ReflectiveOperationException | RuntimeException e) {
            PatchLog.e(TAG, "install failed: " + files, e);
            return false;
        }
    }

    /**
     * Walks from the runtime class up through its superclasses, because the field may be declared
     * on a superclass such as BaseDexClassLoader; the first declaration found is made accessible
     * and returned.
     */
    private static Field getField(Object instance, String name) throws NoSuchFieldException {
        for (Class<?> c = instance.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new NoSuchFieldException(name + " in " + instance.getClass());
    }
}
