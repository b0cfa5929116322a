/*
 * Loads downloaded patch archives into the running app by putting their dex elements ahead of the
 * app class loader's own, through reflection, so classes in a patch are found before the app's
 * copies. On the update side, queryPatch asks the server for patches matching the app version and
 * channel, queues missing ones through downloadPatches, records the list in an XML config with
 * writePatchInfo and prunes stale files. On the load side, getPatchPathByVersionName reads that
 * config, getPreparedPatches keeps files whose md5 matches, and injectAboveEqualApiLevel14 checks
 * each jar's signature against the app's own signing key before injecting. sPublicKey is the
 * shared state: initPublicKey sets it and check reads it.
 */
package com.ralriren.investment.android.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.TypeReference;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralriren.investment.android.SydApp;
import com.ralriren.investment.android.common.FastJsonRequest;
import com.ralriren.investment.android.common.HttpResult;
import com.ralriren.investment.android.common.SydResponseListener;
import com.ralriren.investment.android.entity.Patch;
import com.ralriren.investment.android.service.DownloadRequest;

import dalvik.system.BaseDexClassLoader;
import dalvik.system.DexClassLoader;
import dalvik.system.PathClassLoader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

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

public class InjectTool {

    private static final String TAG = InjectTool.class.getSimpleName();

    /**
     * Volley tag on the query request, so a new queryPatch call can cancel one still in flight.
     */
    private static final String TAG_QUERY_PATCH = "queryPatch";
    /**
     * Name of the root element of the patch config XML, shared by writer and reader.
     */
    private static final String ELEMENT_ROOT = "patches";

    /**
     * Public key of the app's first signing certificate, set by initPublicKey and used by check to
     * accept patch jars; it is left unchanged when the lookup or certificate parsing fails.
     */
    private static PublicKey sPublicKey;

    @SuppressWarnings("rawtypes")
    private static Object getPathList(BaseDexClassLoader baseDexClassLoader)
            throws NoSuchFieldException, IllegalAccessException {
        // The field is looked up on BaseDexClassLoader itself, because getDeclaredField only sees
        // fields declared on that exact class, and the loaders passed in are its subclasses
        // PathClassLoader and DexClassLoader.
        Class clazz = BaseDexClassLoader.class;
        Field field = clazz.getDeclaredField("pathList");
        field.setAccessible(true);
        return field.get(baseDexClassLoader);
    }

    /**
     * Reads the private dexElements array from a pathList object, using its runtime class; on a
     * missing or inaccessible field it logs and returns null.
     */
    private static Object[] getDexElements(Object pathList) {
        Object[] os = null;
        Class<?> clazz = pathList.getClass();
        try {
            Field field = clazz.getDeclaredField("dexElements");
            field.setAccessible(true);
            os = (Object[]) field.get(pathList);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            Log.e(TAG, "pathList: " + pathList, e);
        }
        return os;
    }

    /**
     * Builds the new element array: every array in otherArray in list order, then the first
     * argument's elements last, because class lookup walks the array from the front and earlier
     * entries shadow later ones. Example: base [A], others [[P1],[P2]] gives total 3 and result
     * [P1, P2, A].
     */
    private static Object combineArray(Object[] patchArray, List<Object[]> otherArray) {
        // No patches: the base array is returned as is.
        if (otherArray == null || otherArray.isEmpty()) {
            return patchArray;
        }

        Object[] result;

        logArray(patchArray);

        for (Object[] o : otherArray) {
            logArray(o);
        }

        // A null base counts as length zero.
        int length = (patchArray != null ? patchArray.length : 0);
        Class<?> clazz = null;
        if (length > 0) {
            // The component type of the new array comes from the runtime class of the first base
            // element, so the result matches the type the dexElements field holds.
            clazz = patchArray[0].getClass();
        }
        int l;
        int otherLength = 0;
        // Sums the lengths of all patch arrays to size the result.
        for (Object[] o : otherArray) {
            l = o.length;
            otherLength +=l;
        }
        int total = length + otherLength;
        Log.d(TAG, "total: " + total);
        // Both sides empty yields null rather than an empty array.
        if (total == 0) {
            return null;
        } else {
            result = (Object[]) Array.newInstance(clazz, total);
            int index = 0;

            // Patch arrays are copied back to back; index advances by each array's length.
            if (otherLength > 0) {
                int i = 0;
                for (int size = otherArray.size(); i < size; i++) {
                    Object[] o = otherArray.get(i);
                    System.arraycopy(o, 0, result, index, o.length);
                    index += o.length;
                }
            }
            if (length > 0) {
                // The base elements go at offset otherLength, right after all patch elements.
                System.arraycopy(patchArray, 0, result, otherLength, length);
            }

            logArray(result);
            return result;
        }
    }

    /**
     * Writes a value into a field declared directly on clazz of the given object, bypassing access
     * checks.
     */
    private static void setField(Object pathList, Class<?> clazz,
                                 String fieldName, Object dexElements)
            throws IllegalAccessException, NoSuchFieldException {
        Field field = clazz.getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(pathList, dexElements);
    }

    /**
     * Synchronized so two calls cannot interleave the read, combine and write of the app loader's
     * dexElements. Every patch must pass the directory and signature checks first; the first that
     * fails returns false before anything is written back. When BaseDexClassLoader does not exist
     * nothing is injected and true is still returned; false also comes from reflection errors.
     * Example: two valid patches yield two element arrays, combined ahead of the app's.
     */
    public static synchronized boolean injectAboveEqualApiLevel14(Context context, String patchDir,
                                                                  List<Patch> preparedPatchList) {
        // The key is refreshed on each call, before verifyJar needs it through check.
        initPublicKey(context);
        Log.d(TAG, "patchDir: " + patchDir);
        boolean found = true;
        boolean success = true;
        try {
            // Probes for the class; if absent, injection is skipped but success stays true.
            Class.forName("dalvik.system.BaseDexClassLoader");
        } catch (ClassNotFoundException e) {
            found = false;
        }

        // Collects loaded patch names only for the debug log.
        StringBuilder loaded = new StringBuilder("");
        if (found) {
            int size = preparedPatchList.size();
            try {
                // 获取默认的PathClassLoader
                PathClassLoader pathClassLoader = (PathClassLoader) context.getClass()
                        .getClassLoader();
                Object pathList = getPathList(pathClassLoader);

                Object[] dexElements;
                List<Object[]> dexElementsList = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    Patch patch = preparedPatchList.get(i);
                    File file = new File(patchDir, patch.getName());
                    // The path check rejects names that escape patchDir after canonicalization;
                    // verifyJar needs sPublicKey already set.
                    if (isInDirectory(patchDir, file) && verifyJar(file)) {
                        // destFile is only used for logging.
                        File destFile = new File(context.getFilesDir(), file.getName());
                        if (file.exists() && file.isFile()) {
                            Log.d(TAG, "patch is downloaded!");
                            Log.d(TAG, "destFile: " + destFile.getAbsolutePath());
                        }

                        // 创建DexClassLoader
                        DexClassLoader dexClassLoader = new DexClassLoader(file
                                .getAbsolutePath(), new File(context.getFilesDir(), "patches")
                                .getAbsolutePath(), null, pathClassLoader);
                        // 获取补丁的pathList
                        Object patchPathList = getPathList(dexClassLoader);
                        // The DexClassLoader above writes optimized output under filesDir/patches,
                        // the directory clearRedundantPatches prunes, and has the app loader as
                        // parent; only its element array is kept here.
                        dexElements = getDexElements(patchPathList);
                        dexElementsList.add(dexElements);
                        loaded.append(patch.getName()).append(", ");
                    } else {
                        Log.e(TAG, "file " + file.getAbsolutePath()
                                + " is unsafe!!!");
                        // Returning here leaves the app loader's elements untouched, since the
                        // write happens after the loop.
                        return false;
                    }
                }

                // app PathClassLoader的pathList的dexElements数组
                Object[] pathListElementsArray = getDexElements(pathList);
                // 将新的dexElements赋给app PathClassLoader的pathList的dexElements
                Object newDexElements = combineArray(pathListElementsArray, dexElementsList);
                // Replaces the whole dexElements array of the app's pathList with the combined
                // one.
                if (pathList != null) {
                    Class<?> clazz = pathList.getClass();
                    setField(pathList, clazz, "dexElements", newDexElements);
                }
            } catch (NoSuchFieldException | IllegalAccessException e) {
                // A reflection failure at any step marks the whole injection as failed.
                success = false;
                if (SydApp.DEBUG) {
                    Log.d(TAG, "patchPaths: " + preparedPatchList, e);
                }
            }
        }

        if (SydApp.DEBUG) {
            Log.d(TAG, "loaded: " + loaded);
        }

        return success;
    }

    /**
     * Returns true only if every .dex or .class entry outside META-INF is signed and its chain
     * passes check. Each entry is read fully before getCertificates, because JarFile only verifies
     * an entry and exposes its certificates after its data has been consumed. An archive with no
     * such entries passes; an IOException, such as a file that is not a zip, returns false.
     */
    public static boolean verifyJar(File path) {
        JarFile jarFile = null;
        boolean result = false;
        boolean done = false;

        try {
            jarFile = new JarFile(path);
            Enumeration entries = jarFile.entries();
            // Starts true, so an archive without matching entries is accepted.
            result = true;

            while (entries.hasMoreElements()) {
                JarEntry je = (JarEntry) entries.nextElement();

                String jeName = je.getName();
                // Directories, signature metadata and non-code resources are not checked.
                if (!je.isDirectory() && !jeName.startsWith("META-INF/") && (jeName.endsWith(".dex") || jeName.endsWith(".class"))) {
                    loadDigests(jarFile, je);
                    Certificate[] certs = je.getCertificates();

                    // One unsigned code entry ends the scan; done forces a false result.
                    if (certs == null) {
                        done = true;
                        break;
                    }

                    // Once result is false, the short-circuit skips check for the remaining
                    // entries, though they are still read.
                    result = result && check(path, certs);
                }
            }

            if (SydApp.DEBUG) {
                Log.d(TAG, "result: " + result);
            }
        } catch (IOException e) {
            result = false;
            if (SydApp.DEBUG) {
                Log.e(TAG, path.getAbsolutePath(), e);
            }
        } finally {
            if (jarFile != null) {
                try {
                    jarFile.close();
                } catch (IOException e) {
                    if (SydApp.DEBUG) {
                        Log.e(TAG, path.getAbsolutePath(), e);
                    }
                }
            }
        }

        return done ? false : result;
    }

    /**
     * Drains the entry in 8 KB chunks and discards the bytes; reading is what lets JarFile compute
     * and compare the entry's digest against the signed manifest.
     */
    private static void loadDigests(JarFile jar, JarEntry entry) throws IOException {
        InputStream istream = null;
        try {
            istream = jar.getInputStream(entry);
            byte[] buffer = new byte[8192];
            while (istream.read(buffer) > 0) {
                ;
            }
        } finally {
            if (istream != null) {
                istream.close();
            }
        }
    }

    /**
     * Walks the chain from the last certificate to the first and returns true at the first one
     * whose signature verifies with sPublicKey; a failure is logged and the next is tried. For a
     * patch signed with the same self-signed certificate as the app, that certificate verifies
     * against its own key. An empty chain is false.
     */
    private static boolean check(File path, Certificate[] certs) {
        if (certs.length > 0) {
            for (int i = certs.length - 1; i >= 0; i--)
                try {
                    certs[i].verify(sPublicKey);
                    return true;
                } catch (Exception e) {
                    Log.e(TAG, path.getAbsolutePath(), e);
                }
            return false;
        }
        return false;
    }

    /**
     * Takes the first signature of this package, parses it as X.509 and keeps its public key.
     */
    private static void initPublicKey(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            InputStream is = new ByteArrayInputStream(packageInfo.signatures[0].toByteArray());
            X509Certificate cert = (X509Certificate) factory.generateCertificate(is);
            sPublicKey = cert.getPublicKey();
        } catch (PackageManager.NameNotFoundException | CertificateException e) {
            if (SydApp.DEBUG) {
                Log.e(TAG, "init", e);
            }
        }
    }

    /**
     * Canonicalizes both paths and adds a trailing separator to the base, so a base of /x/patches
     * does not match /x/patches2/a.jar, and a name like ../a.jar resolving outside is rejected. An
     * IOException counts as outside.
     */
    private static boolean isInDirectory(String dir, File file) {
        try {
            String base = new File(dir, "").getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Dumps array contents at verbose level, only in debug builds.
     */
    private static void logArray(Object[] os) {
        if (SydApp.DEBUG) {
            Log.v(TAG, "----- logArray start -----");
            if (os != null) {
                for (int i = 0, size = os.length; i < size; i++) {
                    Log.v(TAG, "os[" + i + "]: " + os[i]);
                }
            } else {
                Log.v(TAG, "os = null!");
            }
        }
    }

    /**
     * Reads the config and returns patches from every version element whose appVersionName equals
     * versionName, keeping child elements whose channel is empty or equals the app channel. The
     * list is sorted by Patch's natural ordering. A missing file or a parse or read error gives an
     * empty list.
     */
    public static List<Patch> getPatchPathByVersionName(File configFile, String versionName) {
        List<Patch> patchList = new ArrayList<>();
        try {
            if (configFile.exists()) {
                if (!configFile.isFile()) {
                    // A directory at the config path is deleted, so writePatchInfo can later
                    // create the file there; only an empty directory is removed by File.delete.
                    configFile.delete();
                    return patchList;
                }

                DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
                Document doc = docBuilder.parse(configFile);

                NodeList patchesNodeList = doc.getElementsByTagName("version");
                int length = patchesNodeList.getLength();
                for (int i = 0; i < length; i++) {
                    Node item = patchesNodeList.item(i);
                    if (item.getNodeType() == Node.ELEMENT_NODE) {
                        Element patchesNode = (Element) item;
                        String tempVersionName = patchesNode.getAttribute("appVersionName");
                        if (versionName.equals(tempVersionName)) {
                            NodeList patchNodeList = patchesNode.getChildNodes();
                            for (int j = 0, size = patchNodeList.getLength(); j < size; j++) {
                                Node patchNode = patchNodeList.item(j);
                                if (patchNode.getNodeType() == Node.ELEMENT_NODE) {
                                    NamedNodeMap attributes = patchNode.getAttributes();
                                    String channel = attributes.getNamedItem("channel").getNodeValue();
                                    // An empty channel attribute means the patch applies to every
                                    // channel.
                                    if (TextUtils.isEmpty(channel) || SydApp.sUMengChannel.equals(channel)) {
                                        Patch patch = new Patch();
                                        patch.setId(attributes.getNamedItem("id").getNodeValue());
                                        patch.setVersion(versionName);
                                        patch.setMd5(attributes.getNamedItem("md5").getNodeValue());
                                        // apiLevel and index are stored as text and parsed back to
                                        // ints; index becomes the patch order.
                                        patch.setLevel(Integer.parseInt(attributes.getNamedItem("apiLevel").getNodeValue()));
                                        patch.setChannel(channel);
                                        patch.setOrder(Integer.parseInt(attributes.getNamedItem("index").getNodeValue()));
                                        // The file name is the element's text content, not an
                                        // attribute.
                                        patch.setName(patchNode.getTextContent());
                                        patchList.add(patch);
                                    }
                                }
                            }
                        }
                    }
                }
                Collections.sort(patchList);
            }
        } catch (ParserConfigurationException | SAXException | IOException e) {
            Log.w(TAG, "versionName: " + versionName, e);
        }
        return patchList;
    }

    /**
     * Keeps, in input order, each patch whose name stays inside patchDir and whose file exists
     * with an md5 equal to the recorded one; missing, partial or changed files are dropped
     * silently, so patches whose download has not finished are never returned.
     */
    public static List<Patch> getPreparedPatches(String patchDir, List<Patch> patchPaths) {
        List<Patch> preparedPatches = new ArrayList<>();

        for (int i = 0, size = patchPaths.size(); i < size; i++) {
            Patch patch = patchPaths.get(i);
            File file = new File(patchDir, patch.getName());
            if (!isInDirectory(patchDir, file)) {
                continue;
            }
            if (file.exists() && file.isFile()) {
                String md5 = IOUtil.getMd5ByFile(file);
                if (SydApp.DEBUG) {
                    Log.d(TAG, "file: " + file + " md5: " + md5);
                }
                if (TextUtils.equals(md5, patch.getMd5())) {
                    preparedPatches.add(patch);
                }
            }
        }

        return preparedPatches;
    }

    /**
     * Rewrites the config: the first version child of the root is reused or created, its
     * appVersionName set, and all its children replaced by one patch element per argument,
     * carrying id, md5, index, apiLevel and channel with the name as text. Example: version 2.1
     * with two patches gives one version element holding two patch elements. Returns false on any
     * parse, I/O or transform error.
     */
    public static boolean writePatchInfo(File patchInfoFile, String versionName,
                                         Patch... patches) {
        boolean success;
        try {
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            Document doc;
            Node nodePatches;
            if (patchInfoFile.exists() && patchInfoFile.isFile()) {
                doc = docBuilder.parse(patchInfoFile);
                nodePatches = getOrCreateElement(doc, ELEMENT_ROOT);
            } else {
                // If the file cannot be created, nothing is written and false is returned.
                boolean r = patchInfoFile.createNewFile();
                if (r) {
                    doc = docBuilder.newDocument();
                    nodePatches = doc.createElement(ELEMENT_ROOT);
                    doc.appendChild(nodePatches);
                } else {
                    return false;
                }
            }
            Element nodeVersion = getOrCreateChildElement(doc, nodePatches, "version");
            nodeVersion.setAttribute("appVersionName", versionName);
            // Clears old patch elements and leftover whitespace text nodes from earlier indented
            // output before adding the new ones.
            removeAllChildrenNode(nodeVersion);
            for (Patch patch : patches) {
                Element nodePatch = createChildElement(doc, nodeVersion, "patch");
                nodePatch.setAttribute("id", patch.getId());
                nodePatch.setAttribute("md5", patch.getMd5());
                nodePatch.setAttribute("index", String.valueOf(patch.getOrder()));
                nodePatch.setAttribute("apiLevel", String.valueOf(patch.getLevel()));
                nodePatch.setAttribute("channel", patch.getChannel());
                nodePatch.setTextContent(patch.getName());
            }

            TransformerFactory tf = TransformerFactory.newInstance();
            Transformer transformer = tf.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // Indent width for Apache-based transformers; OutputKeys.INDENT alone does not set an
            // amount.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
            transformer.setOutputProperty(OutputKeys.METHOD, "xml");
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");

            // The whole file is overwritten with the serialized document.
            StreamResult result = new StreamResult(patchInfoFile);
            DOMSource source = new DOMSource(doc);
            transformer.transform(source, result);
            success = true;
        } catch (ParserConfigurationException | SAXException | IOException
                | TransformerException e) {
            success = false;
            Log.d(TAG, "versionName: " + versionName, e);
        }
        return success;
    }

    /**
     * Returns the first element with this tag anywhere in the document, or creates one and appends
     * it to the document itself.
     */
    private static Element getOrCreateElement(Document doc, String tagName) {
        Element e;
        NodeList childNodes = doc.getElementsByTagName(tagName);
        if (childNodes.getLength() == 0) {
            e = doc.createElement(tagName);
            doc.appendChild(e);
        } else {
            e = (Element) childNodes.item(0);
        }
        return e;
    }

    /**
     * Searches only direct children for the first element with this name; if none, a new one is
     * appended to node.
     */
    private static Element getOrCreateChildElement(Document doc, Node node, String tagName) {
        Element e = null;
        NodeList childNodes = node.getChildNodes();
        boolean find = false;
        for (int i = 0, size = childNodes.getLength(); i < size; i++) {
            Node item = childNodes.item(i);
            String nodeName = item.getNodeName();
            if (nodeName.equals(tagName)) {
                if (item.getNodeType() == Node.ELEMENT_NODE) {
                    e = (Element) item;
                    find = true;
                    break;
                }
            }
        }

        if (!find) {
            e = doc.createElement(tagName);
            node.appendChild(e);
        }
        return e;
    }

    /**
     * Always appends a fresh element, even if one with the same name exists.
     */
    private static Element createChildElement(Document doc, Node node, String tagName) {
        Element e;
        e = doc.createElement(tagName);
        node.appendChild(e);
        return e;
    }

    /**
     * Removes from the last index backwards because the NodeList is live; removing from the front
     * would shift the remaining nodes and skip every second one.
     */
    private static void removeAllChildrenNode(Node node) {
        NodeList childNodes = node.getChildNodes();
        int length = childNodes.getLength();
        for (int i = length - 1; i >= 0; i--) {
            node.removeChild(childNodes.item(i));
        }
    }

    /**
     * Cancels any earlier query by tag, then posts version, SDK level and channel to the patch
     * service. On resultCode 0 it filters the returned patches again to this exact version and to
     * an empty or matching channel, sorts them, queues downloads, writes the config and prunes
     * stale files; other codes and network errors are only logged.
     */
    public static void queryPatch(final Context context, final File configFile) {
        SydApp.sRequestQueue.cancelAll(TAG_QUERY_PATCH);
        String url = "https://app.example/app/patch/search.do";
        TypeReference<HttpResult<List<Patch>>> typeReference =
                new TypeReference<HttpResult<List<Patch>>>() {
                };
        FastJsonRequest<HttpResult<List<Patch>>> request =
                new FastJsonRequest<HttpResult<List<Patch>>>(
                        url, typeReference,
                        new SydResponseListener<HttpResult<List<Patch>>>() {
                            @Override
                            public void onSuccessfulResponse(HttpResult<List<Patch>> response,
                                                             int resultCode) {
                                // A non-zero result code leaves the config and patch files
                                // unchanged.
                                if (resultCode == 0) {
                                    // Captured once so the config is written under the version
                                    // used for filtering.
                                    final String versionName = SydApp.sVersionName;
                                    List<Patch> patches = response.getData();
                                    if (SydApp.DEBUG) {
                                        Log.d(TAG, "patches: " + patches);
                                    }
                                    int size = response.getData().size();
                                    List<Patch> list = new ArrayList<>();
                                    for (int i = 0; i < size; i++) {
                                        Patch patch = patches.get(i);
                                        if (SydApp.sVersionName.equals(patch.getVersion())) {
                                            if (TextUtils.isEmpty(patch.getChannel()) ||
                                                    SydApp.sUMengChannel.equals(patch.getChannel())) {
                                                list.add(patch);
                                            }
                                        }
                                    }
                                    Collections.sort(list);
                                    // Downloads run asynchronously, so the config is written
                                    // before they finish; getPreparedPatches' md5 check keeps
                                    // unfinished files out.
                                    downloadPatches(SydApp.sPatchDirPath, list);

                                    writePatchInfo(configFile, versionName,
                                            list.toArray(new Patch[list.size()]));
                                    // Pruning reads back the config just written.
                                    clearRedundantPatches(context);
                                } else {
                                    if (SydApp.DEBUG) {
                                        Log.w(TAG, "query failed! response: " + response);
                                    }
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.w(TAG, "query failed! ", error);
                            }
                        }
                ) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<>();
                        params.put("version", SydApp.sVersionName);
                        params.put("level", String.valueOf(Build.VERSION.SDK_INT));
                        params.put("channel", SydApp.sUMengChannel);

                        if (SydApp.DEBUG) {
                            Log.d(TAG, "query params: " + params);
                        }
                        return params;
                    }
                };
        // 1500 ms initial timeout, up to 3 retries, default backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(1500, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setTag(TAG_QUERY_PATCH);
        SydApp.sRequestQueue.add(request);
    }

    /**
     * Queues a download into path for each patch whose name stays inside path and whose local file
     * is missing or has a different md5; a matching file is skipped. Example: a.jar present with
     * the recorded md5 is left alone, with another md5 it is fetched again. Both callbacks only
     * log.
     */
    public static void downloadPatches(String path, List<Patch> patchPaths) {
        for (final Patch patch : patchPaths) {
            File file = new File(path, patch.getName());
            if (!isInDirectory(path, file)) {
                continue;
            }
            if (!(file.exists() && file.isFile() &&
                    TextUtils.equals(IOUtil.getMd5ByFile(file), patch.getMd5()))) {
                if (file.exists() && !file.isFile()) {
                    // A directory occupying the patch name is deleted so the download can write a
                    // file there.
                    file.delete();
                }
                if (SydApp.DEBUG) {
                    Log.d(TAG, "downloading " + file);
                }
                // The URL comes from the server's patch record; the file name written is decided
                // by DownloadRequest.
                final String url = patch.getDownloadUrl();
                DownloadRequest request = new DownloadRequest(
                        url, path,
                        new Response.Listener<File>() {
                            @Override
                            public void onResponse(File file) {
                                if (SydApp.DEBUG) {
                                    Log.d(TAG, file + " is downloaded!");
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (SydApp.DEBUG) {
                            Log.d(TAG, patch.getName() + " download failed!");
                            Logger.logNetworkResponse(error, TAG, url);
                        }
                    }
                }
                );
                request.setRetryPolicy(new DefaultRetryPolicy(1500, 3,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                SydApp.sRequestQueue.add(request);
            }
        }
    }

    /**
     * Deletes each file in filesDir/patches, the optimized-dex output directory, whose name equals
     * no patch name in the current config for this app version.
     */
    private static void clearRedundantPatches(Context context) {
        List<Patch> patches =
                getPatchPathByVersionName(SydApp.sPatchConfigFile, SydApp.sVersionName);
        File internalPatchesDir = new File(context.getFilesDir(), "patches");
        File[] files = internalPatchesDir.listFiles();
        // the directory does not exist until a patch has been loaded
        if (files == null) {
            return;
        }
        Log.d(TAG, "files: " + Arrays.asList(files));
        for (File file : files) {
            boolean find = false;
            String name = file.getName();
            for (Patch patch : patches) {
                // Matching is by exact file name only.
                if (TextUtils.equals(name, patch.getName())) {
                    find = true;
                    break;
                }
            }
            if (!find) {
                File patchFile = new File(internalPatchesDir, name);
                // A failed delete is silent; only success is logged in debug builds.
                boolean delete = patchFile.delete();
                if (delete) {
                    if (SydApp.DEBUG) {
                        Log.d(TAG, "file " + patchFile.getAbsolutePath() + " delete "
                                + "successfully!");
                    }
                }
            }
        }
    }

    /**
     * Inclusive on both ends: SDK 21 with bounds 14 and 23 gives true; a min above the max never
     * matches.
     */
    public static boolean isSupport(int minApiLevel, int maxApiLevel) {
        return Build.VERSION.SDK_INT >= minApiLevel && Build.VERSION.SDK_INT <= maxApiLevel;
    }
}
