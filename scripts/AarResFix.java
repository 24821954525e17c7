// Build helper (JDK single-file launch): makes resource folders written for aapt2 readable by
// Debian's aapt v1 and its API 29 framework-res.apk. Usage:
//   java AarResFix.java <framework resource list> <gen-res dir> <res dir>...
// A folder with a "<dir>.fixed" mark beside it is only scanned for ids; every other one is fixed in place.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.*;
import javax.xml.transform.stream.*;
import org.w3c.dom.*;

/**
 * Runs once from main: reads the framework list, runs fix on each unmarked folder and then marks
 * it, runs scanIds on every folder, and writes gen.xml. All state is static and shared by the
 * whole run, so every folder feeds one generated file.
 */
public class AarResFix {
    /**
     * Keys such as "attr/theme", one for each framework resource the list names; anything naming a
     * key absent here is removed or renamed.
     */
    static final Set<String> framework = new HashSet<>();
    /**
     * android_ names that stand for framework attrs missing from the list; sorted, so gen.xml
     * keeps a stable order.
     */
    static final Set<String> localAttrs = new TreeSet<>();
    static final Set<String> usedIds = new TreeSet<>();
    static final Pattern FW_REF = Pattern.compile("^[@?](\\*?)android:(?:([a-z]+)/)?([A-Za-z0-9_.]+)$");
    /**
     * "drawable-night-v31" gives 31, and so does "values-v31".
     */
    static final Pattern VERSION = Pattern.compile("-v(\\d+)(?:-|$)");
    static final Pattern USED_ID = Pattern.compile("@id/([A-Za-z0-9_.]+)");
    /**
     * Shared by all files of the run, so names such as "icon__inline0" and "icon__inline1" never
     * repeat.
     */
    static int inline;

    public static void main(String[] args) throws Exception {
        for (String line : Files.readAllLines(Paths.get(args[0]))) {
            // From "spec resource 0x... android:attr/theme: ..." this keeps "attr/theme"; lines of
            // any other shape are ignored.
            Matcher m = Pattern.compile("spec resource 0x[0-9a-f]+ android:([a-z]+)/([^:]+):").matcher(line);
            if (m.find()) framework.add(m.group(1) + "/" + m.group(2));
        }
        Path gen = Paths.get(args[1]);
        for (int i = 2; i < args.length; i++) {
            Path res = Paths.get(args[i]);
            if (!Files.isDirectory(res)) continue;
            Path mark = Paths.get(args[i] + ".fixed");
            // The mark is created only after fix returns, so a failed run rewrites the folder
            // again next time; later runs only rescan it.
            if (!Files.exists(mark)) {
                fix(res);
                Files.createFile(mark);
            }
            // Rescanning marked folders keeps their ids and android_ attrs in gen.xml, which is
            // rebuilt on every run.
            scanIds(res);
        }
        Files.createDirectories(gen.resolve("values"));
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String id : usedIds) sb.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
        // The wide format lets a value of any of these kinds be assigned to a renamed attr.
        for (String a : localAttrs) sb.append("  <attr name=\"").append(a).append("\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>\n");
        Files.writeString(gen.resolve("values/gen.xml"), sb.append("</resources>\n").toString());
    }

    static void scanIds(Path res) throws IOException {
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) { files = s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList()); }
        for (Path f : files) {
            String text = Files.readString(f);
            Matcher m = USED_ID.matcher(text);
            while (m.find()) usedIds.add(m.group(1));
        }
        try (Stream<Path> s = Files.walk(res)) {
            // forEach cannot throw a checked IOException, so it is wrapped and still aborts the
            // run.
            s.filter(p -> p.toString().endsWith(".xml") && p.getParent().getFileName().toString().startsWith("values"))
             .forEach(p -> { try { Matcher m = Pattern.compile("<attr name=\"(android_[A-Za-z]+)\"").matcher(Files.readString(p));
                 while (m.find()) localAttrs.add(m.group(1)); } catch (IOException e) { throw new UncheckedIOException(e); } });
        }
    }

    /**
     * Deletes folders for API 30 and above, and gathers the macros of every remaining values
     * folder before any file is rewritten. This lets a reference in one folder resolve through a
     * macro defined in another.
     */
    static void fix(Path res) throws Exception {
        File[] dirs = res.toFile().listFiles(File::isDirectory);
        if (dirs == null) return;
        Map<String, String> macros = new HashMap<>();
        for (File d : dirs) {
            Matcher v = VERSION.matcher(d.getName());
            // "values-v31" is deleted and "values-v29" kept; a deleted folder contributes no
            // macros.
            if (v.find() && Integer.parseInt(v.group(1)) >= 30) { deleteTree(d.toPath()); continue; }
            if (d.getName().startsWith("values")) for (File f : list(d)) collectMacros(f, macros);
        }
        for (File d : res.toFile().listFiles(File::isDirectory)) {
            for (File f : list(d)) {
                if (!f.getName().endsWith(".xml")) continue;
                Document doc = parse(f);
                boolean values = d.getName().startsWith("values");
                // Each .xml file is written back even if nothing changed; images and other files
                // are left alone.
                if (values) fixValues(doc, macros); else fixXml(doc.getDocumentElement(), d, f, macros);
                write(doc, f);
            }
        }
    }

    static File[] list(File d) { File[] a = d.listFiles(File::isFile); return a == null ? new File[0] : a; }

    /**
     * <macro name="m"> maps "m" to its trimmed text. A <dimen name="w"> whose value ends in "%"
     * adds the marker key "%w" with an empty value, which macro() checks.
     */
    static void collectMacros(File f, Map<String, String> macros) throws Exception {
        if (!f.getName().endsWith(".xml")) return;
        NodeList l = parse(f).getElementsByTagName("macro");
        for (int i = 0; i < l.getLength(); i++) {
            Element e = (Element) l.item(i);
            macros.put(e.getAttribute("name"), e.getTextContent().trim());
        }
        l = parse(f).getElementsByTagName("dimen");
        for (int i = 0; i < l.getLength(); i++)
            if (l.item(i).getTextContent().trim().endsWith("%")) macros.put("%" + ((Element) l.item(i)).getAttribute("name"), "");
    }

    static String macro(String value, Map<String, String> macros) {
        for (int n = 0; n < 10 && value.startsWith("@macro/"); n++) value = macros.getOrDefault(value.substring(7), value);
        if (value.startsWith("@dimen/") && macros.containsKey("%" + value.substring(7))) value = "@fraction/" + value.substring(7);
        return value;
    }

    /**
     * True only for a framework reference whose key is missing; plain values and local references
     * give false.
     */
    static boolean unknownFramework(String value) {
        Matcher m = FW_REF.matcher(value.trim());
        if (!m.matches()) return false;
        String type = m.group(2) == null ? "attr" : m.group(2);
        return !framework.contains(type + "/" + m.group(3));
    }

    static void fixValues(Document doc, Map<String, String> macros) {
        Element root = doc.getDocumentElement();
        for (Element e : children(root)) {
            String tag = e.getTagName();
            if (tag.equals("macro")) { root.removeChild(e); continue; }
            if (tag.equals("id")) { Element item = doc.createElement("item"); item.setAttribute("type", "id");
                item.setAttribute("name", e.getAttribute("name")); root.replaceChild(item, e); continue; }
            // Matches macro(), which rewrites references to percent dimens as @fraction/.
            if (tag.equals("dimen") && e.getTextContent().trim().endsWith("%")) {
                Element item = doc.createElement("item"); item.setAttribute("type", "fraction");
                item.setAttribute("name", e.getAttribute("name")); item.setTextContent(e.getTextContent().trim());
                root.replaceChild(item, e); continue; }
            if (tag.equals("attr") && e.getAttribute("name").startsWith("android:")) e.removeAttribute("format");
            // A child naming an unlisted framework attr becomes android_<name>, loses its format
            // and its enum/flag children, and is recorded for gen.xml. Any name seen earlier in
            // the styleable is removed, so the first wins, and kept android: children lose their
            // format.
            if (tag.equals("declare-styleable")) {
                Set<String> seen = new HashSet<>();
                for (Element a : children(e)) {
                    String name = a.getAttribute("name");
                    if (name.startsWith("android:") && !framework.contains("attr/" + name.substring(8))) {
                        name = "android_" + name.substring(8);
                        a.setAttribute("name", name);
                        a.removeAttribute("format");
                        while (a.hasChildNodes()) a.removeChild(a.getFirstChild());
                        localAttrs.add(name);
                    }
                    if (!seen.add(name)) e.removeChild(a);
                    else if (name.startsWith("android:")) a.removeAttribute("format");
                }
            }
            // An unknown parent is dropped. Items that set an unlisted framework attr, or that
            // resolve to an unknown reference, are removed; the others get their resolved value
            // only if it changed.
            if (tag.equals("style")) {
                if (unknownFramework(e.getAttribute("parent"))) e.removeAttribute("parent");
                for (Element item : children(e)) {
                    String name = item.getAttribute("name");
                    String value = macro(item.getTextContent().trim(), macros);
                    if ((name.startsWith("android:") && !framework.contains("attr/" + name.substring(8))) || unknownFramework(value))
                        e.removeChild(item);
                    else if (!value.equals(item.getTextContent().trim())) item.setTextContent(value);
                }
            } else if (!tag.equals("declare-styleable")) {
                String text = e.getTextContent().trim();
                // Only an element holding a single text node is resolved, and it is removed whole
                // if it resolves to an unknown reference; elements with markup stay as they are.
                if (e.getChildNodes().getLength() == 1 && e.getFirstChild() instanceof Text) {
                    String value = macro(text, macros);
                    if (unknownFramework(value)) root.removeChild(e);
                    else if (!value.equals(text)) e.setTextContent(value);
                }
                for (Element item : children(e)) {
                    if (item.getChildNodes().getLength() != 1 || !(item.getFirstChild() instanceof Text)) continue;
                    String value = macro(item.getTextContent().trim(), macros);
                    if (unknownFramework(value)) e.removeChild(item); else item.setTextContent(value);
                }
            }
        }
    }

    static void fixXml(Element e, File dir, File file, Map<String, String> macros) throws Exception {
        NamedNodeMap attrs = e.getAttributes();
        // Runs backwards because removeAttribute shrinks the NamedNodeMap and would shift
        // attributes not yet visited.
        for (int i = attrs.getLength() - 1; i >= 0; i--) {
            Attr a = (Attr) attrs.item(i);
            String name = a.getName(), value = macro(a.getValue(), macros);
            if ((name.startsWith("android:") && !framework.contains("attr/" + name.substring(8))) || unknownFramework(value))
                e.removeAttribute(name);
            else if (!value.equals(a.getValue())) a.setValue(value);
        }
        for (Element c : children(e)) {
            if (c.getTagName().equals("aapt:attr")) {
                String attr = c.getAttribute("name");
                // An aapt:attr without an element child throws IndexOutOfBoundsException here.
                Element inner = children(c).get(0);
                // "android:animation" gives animator, "android:interpolator" or
                // "app:pathInterpolator" gives interpolator, and anything else gives drawable.
                String type = attr.endsWith("animation") ? "animator" : attr.endsWith("nterpolator") ? "interpolator" : "drawable";
                // Under "drawable-night-v24", an animation attr goes to "animator-night-v24".
                String qualifiers = dir.getName().contains("-") ? dir.getName().substring(dir.getName().indexOf('-')) : "";
                File outDir = new File(dir.getParentFile(), type + qualifiers);
                outDir.mkdirs();
                // The fourth extraction of the run, taken from "ic_x.xml", is named
                // "ic_x__inline3".
                String name = file.getName().replace(".xml", "") + "__inline" + (inline++);
                Document out = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
                Element copy = (Element) out.importNode(inner, true);
                out.appendChild(copy);
                // The imported subtree loses the root's namespace declarations, so they are added
                // back as plain attributes, which the non-namespace-aware DOM treats like any
                // other.
                copy.setAttribute("xmlns:android", "http://schemas.android.com/apk/res/android");
                copy.setAttribute("xmlns:aapt", "http://schemas.android.com/aapt");
                copy.setAttribute("xmlns:app", "http://schemas.android.com/apk/res-auto");
                File outFile = new File(outDir, name + ".xml");
                // Fixed with the new folder and file, so nested aapt:attr elements are extracted
                // too and named after this file.
                fixXml(copy, outDir, outFile, macros);
                write(out, outFile);
                e.removeChild(c);
                e.setAttribute(attr, "@" + type + "/" + name);
            } else fixXml(c, dir, file, macros);
        }
    }

    /**
     * A snapshot, so callers may remove or replace children while iterating.
     */
    static List<Element> children(Element e) {
        List<Element> l = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) l.add((Element) n);
        return l;
    }

    static Document parse(File f) throws Exception {
        // The default factory is not namespace-aware, so "android:text" is a plain name, which the
        // prefix checks rely on.
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f);
    }

    static void write(Document doc, File f) throws Exception {
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.ENCODING, "utf-8");
        t.transform(new DOMSource(doc), new StreamResult(f));
    }

    static void deleteTree(Path p) throws IOException {
        // Reverse path order visits children before their parent, so each folder is empty when it
        // is deleted; failed deletions are ignored.
        try (Stream<Path> s = Files.walk(p)) { s.sorted(Comparator.reverseOrder()).forEach(x -> x.toFile().delete()); }
    }
}
