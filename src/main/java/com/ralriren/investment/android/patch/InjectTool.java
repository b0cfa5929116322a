/*
 * Loads downloaded patch jars into the app and keeps them current, with all state in static
 * fields. init must run first: it stores the IPatch, the app info, the retry count, the
 * patches.xml location and the patch directory, and can copy a hack jar out of assets. injectPatch
 * then takes the patches.xml entries for the current version and channel, keeps those whose files
 * match their MD5, verifies them and installs them through MultiDexPatch, recording success or
 * failure in SharedPreferences. On the update side, queryPatch asks the IPatch for patches, and
 * onFinishQuery prunes stale files, requests downloads and rewrites patches.xml.
 */
package com.ralriren.investment.android.patch;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 注入工具，为了实现热修复功能。
 */
public final class InjectTool {

    private static final String TAG = InjectTool.class.getSimpleName();

    /**
     * Only read by isSupport, which logs the supported and current API levels when it is true.
     */
    public static boolean sDebuggable;

    public static boolean isDebuggable() {
        return sDebuggable;
    }

    public static void setDebuggable(boolean debuggable) {
        sDebuggable = debuggable;
    }

    /**
     * Starts true and is cleared by init when no IPatch is given or the dex directory is
     * unavailable; injectPatch then skips installation and counts the attempt as a failure.
     */
    private static boolean sInitSuccessfully = true;

    private static File sPatchConfigFile;
    
    /**
     * Path of the hack jar relative to hack_dex. It is set only when PatchVerifier.PREVENT_VERIFY
     * holds, which is also the only case in which injectAboveEqualApiLevel14 reads it.
     */
    private static String sHackFilePath;

    private static IPatch sIPatch;

    private static final String ELEMENT_ROOT = "patches";
    private static AppInfo sAppInfo;
    private static File sPatchDirFile;
    /**
     * Failed-injection count read from SharedPreferences in resetRetryTimes; injectPatch writes
     * back either 0 or this value plus one.
     */
    private static int sTryPatchTimes;
    /**
     * Injection is attempted while the count is at most 5, so counts 0 through 5 allow six failed
     * starts before patching stops.
     */
    private static final int DEFAULT_MAX_TRY_PATCH_TIMES = 5;
    private static final String SP_COLUMN_LAST_VERSION = "last_version";
    private static final String SP_COLUMN_RETRY_PATCH_TIMES = "retry_patch_times";
    static final String PATCH_CACHE_NAME = "patch_cache";

    private InjectTool() {
    }

    /**
     * Returns true without copying when PatchVerifier.PREVENT_VERIFY is off. Otherwise the jar is
     * copied from assets only if it is not already in hack_dex, so an existing copy is never
     * refreshed; a copy failure is logged and yields false.
     */
    private static boolean prepareHackFile(Context context, String hackJarPath) {
        boolean result = true;
        if (!PatchVerifier.PREVENT_VERIFY) {
            PatchLog.d(TAG, "no need to load hack.dex. sdk level: " + Build.VERSION.SDK_INT);
            return result;
        }
        sHackFilePath = hackJarPath;
        File hack = new File(getHackFileDir(context), sHackFilePath);
        PatchLog.d(TAG, "hack: " + hack.getAbsolutePath());
        if (!hack.exists()) {
            try {
                copyAssetFile(context, sHackFilePath);
            } catch (IOException e) {
                PatchLog.d(TAG, "hackJarPath: " + hackJarPath + " \t hackPath: " + hack.getAbsolutePath(), e);
                result = false;
            }
        }
        return result;
    }

    /**
     * 把assets中的指定文件复制到hack目录下
     *
     * @param context 上下文
     */
    private static File copyAssetFile(Context context, String asset) throws IOException {
        PatchLog.d(TAG, "copyAssetFile: " + asset);
        AssetManager assetManager = context.getAssets();

        InputStream source = assetManager.open(new File(asset).getPath());

        File destinationFile = new File(getHackFileDir(context), asset);
        // The asset path may contain directories, so the destination's parents are created first.
        destinationFile.getParentFile().mkdirs();

        OutputStream destination = new FileOutputStream(destinationFile);

        byte[] buffer = new byte[1024];
        int nread;

        while ((nread = source.read(buffer)) != -1) {
            // A zero-length read is retried as a single-byte read so the loop keeps moving; -1
            // there ends the copy.
            if (nread == 0) {
                nread = source.read();
                if (nread < 0) {
                    break;
                }
                destination.write(nread);
                continue;
            }
            destination.write(buffer, 0, nread);
        }
        destination.close();
        return destinationFile;
    }

    private static File getHackLib(Context context, String path) {
        File hackDir = getHackFileDir(context);
        return new File(hackDir.getAbsolutePath() + File.separator + path);
    }

    private static File getHackFileDir(Context context) {
        // Mode 0 is Context.MODE_PRIVATE; getDir creates the app-private directory if it does not
        // exist.
        return context.getDir("hack_dex", 0);
    }

    /**
     * Synchronized on the class, so two installs never run at once. Returns
     * MultiDexPatch.install's result, or false as soon as any patch fails verification, in which
     * case nothing is installed.
     */
    public synchronized static boolean injectAboveEqualApiLevel14(Context c, File patchDir
            , List<Patch> preparedPatchList) {

        boolean result;

        // The public key is loaded first because verifyJar checks each patch jar against it.
        PatchVerifier.initPublicKey(c);

        PatchLog.d(TAG, "patchDir: " + patchDir);
        ArrayList<File> fileList = new ArrayList<>();
        // The hack jar, when used, goes first so it comes before every patch in the list passed to
        // install.
        if (PatchVerifier.PREVENT_VERIFY) {
            fileList.add(getHackLib(c, sHackFilePath));
        }
        String loaded = "";
        int size = preparedPatchList.size();
        for (int i = 0; i < size; i++) {
            Patch patch = preparedPatchList.get(i);
            File file = new File(patchDir, patch.getName());
            if (!PatchVerifier.verifyJar(file)) {
                PatchLog.e(TAG, "file " + file.getAbsolutePath() + " is unsafe!!!");
                result = false;
                return result;
            }
            File destFile = new File(c.getFilesDir(), file.getName());
            fileList.add(file);
            if (file.exists() && file.isFile()) {
                PatchLog.d(TAG, "patch is downloaded!");
                PatchLog.d(TAG, "destFile: " + destFile.getAbsolutePath());
            }
            loaded += patch.getName() + ", ";
        }
        result = MultiDexPatch.install(c, fileList);
        return result;
    }

    /**
     * @param configFile  补丁配置文件
     * @param versionName 应用版本名
     * @param apkChannel  应用渠道
     * @return 符合版本和渠道的补丁列表
     */
    private static List<Patch> getPatchPathByVersionNameAndChannel(File configFile, String versionName
            , String apkChannel) {
        // Returns, sorted, the patch entries under each version element whose appVersionName
        // equals versionName and whose channel is empty or equals apkChannel. With apkChannel
        // "store", entries with channel "" or "store" are kept and "other" is dropped.
        List<Patch> patchList = new ArrayList<>();
        try {
            if (configFile.exists()) {
                // A directory standing where the config file should be is removed, and the result
                // is an empty list whether or not the delete works.
                if (!configFile.isFile()) {
                    if (!configFile.delete()) {
                        return patchList;
                    }
                } else {
                    DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
                    // The whole file is parsed before any entry is built, so a parse or IO error
                    // caught below always returns an empty list.
                    Document doc = docBuilder.parse(configFile);
                    NodeList nodes = doc.getElementsByTagName("version");
                    int length = nodes.getLength();
                    for (int i = 0; i < length; i++) {
                        Node n = nodes.item(i);
                        if (n.getNodeType() == Node.ELEMENT_NODE) {
                            Element e = (Element) n;
                            if (versionName.equals(e.getAttribute("appVersionName"))) {
                                NodeList patchNodeList = e.getChildNodes();
                                int patchSize = patchNodeList.getLength();
                                for (int j = 0; j < patchSize; j++) {
                                    Node patchNode = patchNodeList.item(j);
                                    // Every element child counts as a patch whatever its tag;
                                    // whitespace text nodes fail the type check and are skipped.
                                    if (patchNode.getNodeType() == Node.ELEMENT_NODE) {
                                        NamedNodeMap attributes = patchNode.getAttributes();
                                        String channel = attributes.getNamedItem("channel").getNodeValue();
                                        if (TextUtils.isEmpty(channel) || apkChannel.equals(channel)) {
                                            Patch p = new Patch();
                                            p.setId(attributes.getNamedItem("id").getNodeValue());
                                            p.setVersion(versionName);
                                            p.setMd5(attributes.getNamedItem("md5").getNodeValue());
                                            p.setLevel(Integer.parseInt(attributes
                                                    .getNamedItem("apiLevel").getNodeValue()));
                                            p.setChannel(channel);
                                            p.setOrder(Integer.parseInt(attributes
                                                    .getNamedItem("index").getNodeValue()));
                                            p.setName(patchNode.getTextContent());
                                            patchList.add(p);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    Collections.sort(patchList);
                }
            }
        } catch (ParserConfigurationException | SAXException | IOException e) {
            PatchLog.w(TAG, "versionName: " + versionName, e);
        }
        return patchList;
    }

    /**
     * 获取已准备好的补丁
     *
     * @param dir       补丁存放目录
     * @param patchList 补丁信息列表
     * @return 返回已准备好的补丁
     */
    private static List<Patch> getPreparedPatches(File dir, List<Patch> patchList) {
        // Keeps, in input order, only entries whose name stays inside dir and whose file exists
        // there as a regular file with the recorded MD5. Missing or incomplete downloads therefore
        // drop out.
        int size;
        List<Patch> list = new ArrayList<>();
        size = patchList.size();
        for (int i = 0; i < size; i++) {
            Patch patch = patchList.get(i);
            if (!isInsideDir(dir, patch.getName())) {
                continue;
            }
            File file = new File(dir, patch.getName());
            if (file.exists() && file.isFile()) {
                String md5 = PatchVerifier.getMd5ByFile(file);
                PatchLog.d(TAG, "file: " + file + " md5: " + md5);
                if (TextUtils.equals(md5, patch.getMd5())) {
                    list.add(patch);
                }
            }
        }
        return list;
    }

    /**
     * 判断补丁文件名是否指向补丁目录内的文件
     */
    private static boolean isInsideDir(File dir, String name) {
        // Canonical paths resolve "..", "." and symbolic links before the comparison. With dir
        // "/x/p", the name "a.jar" becomes "/x/p/a.jar" and passes, while "../a.jar" becomes
        // "/x/a.jar" and fails. The appended separator stops a sibling such as "/x/pp" from
        // matching, and makes "." fail because it resolves to dir itself.
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        try {
            String base = dir.getCanonicalPath();
            String path = new File(dir, name).getCanonicalPath();
            return path.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 写补丁信息到补丁配置文件中
     *
     * @param configFile  补丁配置文件
     * @param versionName 应用版本名
     * @param patches     补丁信息
     * @return 补丁信息是否写入成功
     */
    private static boolean writePatchInfo(File configFile, String versionName, Patch... patches) {
        // Rewrites patches.xml so that its first version element names versionName and holds
        // exactly the given patches in the given order, with the attributes
        // getPatchPathByVersionNameAndChannel reads back. Returns false when the file can neither
        // be parsed nor created, or on any parse, IO or transform error.
        boolean result = true;
        try {
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            Document doc;
            Node root;
            if (configFile.exists() && configFile.isFile()) {
                doc = docBuilder.parse(configFile);
                root = getOrCreateElement(doc, ELEMENT_ROOT);
            } else {
                // createNewFile returns false when something, such as a directory, already exists
                // at the path, and the write then ends with false.
                boolean newFile = configFile.createNewFile();
                if(newFile) {
                    doc = docBuilder.newDocument();
                    root = doc.createElement(ELEMENT_ROOT);
                    doc.appendChild(root);
                } else {
                    return false;
                }
            }
            // Only the first version child is reused, so the file tracks one app version at a time
            // and its earlier patches are discarded.
            Element versionNode = getOrCreateChildElement(doc, root, "version");
            versionNode.setAttribute("appVersionName", versionName);
            removeAllChildrenNode(versionNode);
            int length = patches.length;
            for (int i = 0; i < length; i++) {
                Patch p = patches[i];
                Element patch = createChildElement(doc, versionNode, "patch");
                patch.setAttribute("id", p.getId());
                patch.setAttribute("md5", p.getMd5());
                patch.setAttribute("index", String.valueOf(p.getOrder()));
                patch.setAttribute("apiLevel", String.valueOf(p.getLevel()));
                patch.setAttribute("channel", p.getChannel());
                patch.setTextContent(p.getName());
            }

            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
            transformer.setOutputProperty(OutputKeys.METHOD, "xml");
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");

            StreamResult streamResult = new StreamResult(configFile);
            DOMSource source = new DOMSource(doc);
            transformer.transform(source, streamResult);
        } catch (ParserConfigurationException | SAXException | IOException | TransformerException e) {
            result = false;
            PatchLog.d(TAG, "versionName: " + versionName, e);
        }
        return result;
    }

    /**
     * 获取元素节点，如果有多个同名的，返回第一个。
     */
    private static Element getOrCreateElement(Document doc, String tagName) {
        // Searches the whole document, not only the top level. The DOM allows a single document
        // element, so the create branch only succeeds on a document without a root.
        NodeList nodes = doc.getElementsByTagName(tagName);
        Element e;
        int length = nodes.getLength();
        if (length == 0) {
            e = doc.createElement(tagName);
            doc.appendChild(e);
        } else {
            e = (Element) nodes.item(0);
        }
        return e;
    }

    /**
     * 获得孩子节点，如果有多个同名的只取第一个。
     */
    private static Element getOrCreateChildElement(Document doc, Node node, String tagName) {
        // Checks direct children only and returns the first element with the tag; otherwise a new
        // one is appended at the end.
        NodeList nodes = node.getChildNodes();
        int length = nodes.getLength();
        for (int i = 0; i < length; i++) {
            Node nodeItem = nodes.item(i);
            if (nodeItem.getNodeName().equals(tagName) && nodeItem.getNodeType() == Node.ELEMENT_NODE) {
                return (Element) nodeItem;
            }
        }
        Element e = doc.createElement(tagName);
        node.appendChild(e);
        return e;
    }

    /**
     * 创建元素节点
     */
    private static Element createChildElement(Document doc, Node node, String tagName) {
        Element e = doc.createElement(tagName);
        node.appendChild(e);
        return e;
    }

    /**
     * 删除节点的所有孩子
     */
    private static void removeAllChildrenNode(Node node) {
        // getChildNodes returns a live list that shrinks with each removal, so walking from the
        // last index down keeps every index valid.
        NodeList list = node.getChildNodes();
        int length = list.getLength();
        // note: 删除的时候，需要逆序删除，否则报DOMException NOT_FOUND_ERR
        for (int i = length - 1; i >= 0; i--) {
            node.removeChild(list.item(i));
        }
    }

    public static void queryPatch() {
        sIPatch.queryPatch(sAppInfo);
    }

    /**
     * 查询补丁结束，开始下载补丁。
     *
     * @param patches 从服务器查询的补丁列表
     */
    public static void onFinishQuery(List<Patch> patches) {
        // Keeps server patches that match the app's version name, have an empty or equal channel
        // and name a file inside the patch directory, then sorts them.
        String versionName = sAppInfo.versionName;
        PatchLog.d(TAG, "patches: " + patches);
        int size = patches.size();
        List<Patch> patchInfoList = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            Patch p = patches.get(i);
            if (sAppInfo.versionName.equals(p.getVersion()) &&
                    (TextUtils.isEmpty(p.getChannel()) || sAppInfo.channel.equals(p.getChannel())) &&
                    isInsideDir(sPatchDirFile, p.getName())) {
                patchInfoList.add(p);
            }
        }
        Collections.sort(patchInfoList);
        // Runs before writePatchInfo, so files are pruned against the previous patches.xml
        // contents, not the new list.
        clearRedundantPatches();
        downloadPatches(sPatchDirFile, patchInfoList);
        // The config is rewritten right after the download requests are made. injectPatch only
        // uses entries whose file already has the listed MD5, so an entry whose download has not
        // finished is skipped.
        writePatchInfo(sPatchConfigFile, versionName, patchInfoList.toArray(new Patch[patchInfoList.size()]));
    }

    /**
     * 下载补丁
     *
     * @param dir       补丁存放目录
     * @param patchList 补丁列表
     */
    private static void downloadPatches(File dir, List<Patch> patchList) {
        // A regular file with the expected MD5 is kept; anything else triggers
        // IPatch.downloadPatch with the directory path. A directory occupying the name is deleted
        // first, and File.delete only removes empty ones; a regular file with a wrong MD5 is left
        // in place.
        for (Patch patch : patchList) {
            File file = new File(dir, patch.getName());
            if (file.exists() && file.isFile() && TextUtils.equals(PatchVerifier.getMd5ByFile(file)
                    , patch.getMd5())) {
                PatchLog.d(TAG, file + " is exist.");
            } else {
                if (file.exists() && !file.isFile()) {
                    file.delete();
                }
                PatchLog.d(TAG, "downloading " + file);
                sIPatch.downloadPatch(patch, dir.getAbsolutePath());
            }
        }
    }

    /**
     * 下载补丁结束。
     *
     * @param file 补丁文件
     */
    public static void onFinishDownloadPatch(Patch patch, File file) {
        // Only logs; the file is used by a later injectPatch call once its MD5 matches
        // patches.xml.
        PatchLog.d(TAG, file + " is downloaded!");
    }

    /**
     * 清理无效补丁
     */
    private static void clearRedundantPatches() {
        // Deletes each entry in the patch directory whose MD5 matches none of the patches recorded
        // for the current version and channel, so matching is by content hash, not by file name.
        List<Patch> patchList = getPatchPathByVersionNameAndChannel(sPatchConfigFile, sAppInfo.versionName
                , sAppInfo.channel);
        File[] files = sPatchDirFile.listFiles();
        PatchLog.d(TAG, "files: " + Arrays.toString(files));
        if (files != null) {
            for (File file : files) {
                boolean find = false;
                String patchMd5 = PatchVerifier.getMd5ByFile(file);
                for (Patch patch : patchList) {
                    if (TextUtils.equals(patchMd5, patch.getMd5())) {
                        find = true;
                        break;
                    }
                }
                if (!find) {
                    File patchFile = new File(sPatchDirFile, file.getName());
                    if(patchFile.delete()) {
                        PatchLog.d(TAG, "file " + patchFile.getAbsolutePath() + " delete successfully!");
                    }
                }
            }
        }
    }

    /**
     * Inclusive at both ends: injectPatch passes 15 and 25, so API 25 qualifies and 26 does not.
     */
    private static boolean isSupport(int lower, int upper) {
        if (sDebuggable) {
            Log.d(TAG, lower + " <= support level <= " + upper);
            Log.d(TAG, "current level = " + Build.VERSION.SDK_INT);
        }
        return Build.VERSION.SDK_INT >= lower && Build.VERSION.SDK_INT <= upper;
    }

    /**
     * When no version is stored, or Utils.hasNewVersion(stored, current) holds, a retry count
     * above 3 is lowered to 3 and the current version is saved. With the limit of 5, an app that
     * stopped at 6 gets three more attempts (3, 4, 5) after an update.
     */
    private static void resetRetryTimes(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String oldVersion = sp.getString(SP_COLUMN_LAST_VERSION, "");
        if (TextUtils.isEmpty(oldVersion) || Utils.hasNewVersion(oldVersion, sAppInfo.versionName)) {
            if (sp.getInt(SP_COLUMN_RETRY_PATCH_TIMES, 0) > 3) {
                int tryPatchTimes = 3;
                sp.edit().putInt(SP_COLUMN_RETRY_PATCH_TIMES, tryPatchTimes).apply();
            }
            sp.edit().putString(SP_COLUMN_LAST_VERSION, sAppInfo.versionName).apply();
        }
        // apply updates the in-memory preferences at once, so this read already sees the capped
        // value.
        sTryPatchTimes = sp.getInt(SP_COLUMN_RETRY_PATCH_TIMES, 0);
    }

    /**
     * 初始化补丁配置文件，位于应用files目录下的patches.xml
     */
    private static void initPatchConfig(Context context) {
        sPatchConfigFile = new File(context.getFilesDir(), "patches.xml");
    }

    /**
     * 初始化应用信息
     *
     * @param context 上下文
     * @param channel 渠道
     */
    private static void initAppInfo(Context context, String channel) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            sAppInfo = new AppInfo(pi.versionName, pi.versionCode
                    , pi.applicationInfo.loadLabel(pm).toString(), channel);
        } catch (PackageManager.NameNotFoundException e) {
            // 正常情况不会运行到这
            sAppInfo = new AppInfo("1", 0, "PC", "");
            PatchLog.e(TAG, "channel: " + channel, e);
        }
    }

    /**
     * 初始化，第一步执行。
     *
     * @param context     上下文
     * @param channel     渠道，用于不同的渠道下发布不同的补丁
     *                    使用时请调用{@link #injectPatch(Context)}<br/>
     * @param hackFilePath hack文件路径
     * @param iPatch      补丁接口
     */
    public static boolean init(Context context, String channel, String hackFilePath, IPatch iPatch) {
        // initAppInfo must run before resetRetryTimes, which reads sAppInfo.versionName. Returns
        // false when no IPatch is given, the dex directory is unavailable or the hack jar could
        // not be copied; only the first two clear sInitSuccessfully.
        boolean result = false;

        if (iPatch == null) {
            Log.e(TAG, "you must implement IPatch first!");
            sInitSuccessfully = false;
        } else {
            sIPatch = iPatch;
            // Null becomes "", so the later channel comparisons can call equals; with an empty
            // channel only channel-less patches match.
            initAppInfo(context, (channel == null ? "" : channel));
            resetRetryTimes(context);
            initPatchConfig(context);
            try {
                sPatchDirFile = MultiDexPatch.getDexDir(context);
            } catch (IOException e) {
                sInitSuccessfully = false;
                return result;
            }
            result = prepareHackFile(context, hackFilePath);
        }
        return result;
    }

    /**
     * 安装补丁，第二步执行。
     *
     */
    public static void injectPatch(Context context) {
        List<Patch> patchList = getPatchPathByVersionNameAndChannel(sPatchConfigFile, sAppInfo.versionName
                , sAppInfo.channel);
        List<Patch> preparedPatchList = getPreparedPatches(sPatchDirFile, patchList);
        PatchLog.d(TAG, "api level: " + Build.VERSION.SDK_INT);
        PatchLog.d(TAG, "patchList: " + patchList);
        PatchLog.d(TAG, "preparedPatchList: " + preparedPatchList);
        PatchLog.d(TAG, "sTryPatchTimes: " + sTryPatchTimes);
        // Outside API 15 to 25, or once the count exceeds the limit, nothing is installed and the
        // counter stays as it is.
        if (isSupport(15, 25)) {
            if (sTryPatchTimes <= DEFAULT_MAX_TRY_PATCH_TIMES) {
                boolean injected = sInitSuccessfully;
                if (sInitSuccessfully) {
                    // If init failed, injected stays false and the attempt still counts as a
                    // failure.
                    injected = injectAboveEqualApiLevel14(context, sPatchDirFile, preparedPatchList);
                }
                PatchLog.d(TAG, "inject result: " + (injected ? "success" : "fail"));
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                // Success resets the counter; failure stores the value read at init plus one, so
                // the next start sees the higher count.
                if (injected) {
                    sp.edit().putInt(SP_COLUMN_RETRY_PATCH_TIMES, 0).apply();
                } else {
                    sp.edit().putInt(SP_COLUMN_RETRY_PATCH_TIMES, sTryPatchTimes + 1).apply();
                }
            }
        }
    }
}
