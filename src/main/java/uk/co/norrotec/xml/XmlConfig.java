/*
 * Maps a configuration object tree to and from XML by walking it recursively: records become
 * elements with one child per field, arrays become lists of item elements, and leaf values pass
 * through EditorItem text conversion. load parses with a DOM builder, checks the root tag and then
 * fills the existing objects in place. save builds a DOM from the objects and serialises it with
 * an indenting transformer. Parser and transformer failures become IOException, and values that a
 * setter refuses become ValueException prefixed with a slash path to the element.
 */
package uk.co.norrotec.xml;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;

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
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import uk.co.norrotec.data.ArrayData;
import uk.co.norrotec.data.RecordData;
import uk.co.norrotec.data.ValueException;
import uk.co.norrotec.gui.EditorItem;

/**
 * Reads and writes a configuration as XML. A record is an element with an element per field, an
 * array an element with an &lt;item&gt; per element, and any other value the element's text.
 */
public final class XmlConfig {

    private XmlConfig() {
    }

    /**
     * Reads XML into config, through the values' setters.
     * 
     * @return config.
     * @throws ValueException
     *             for a wrong root element or a value that a setter refuses.
     * @throws IOException
     *             for a file that can't be read or is not well-formed XML.
     */
    public static Object load(String root, Object config, Reader reader,
            String path) throws IOException, ValueException {
        InputSource source = new InputSource(reader);
        // The system id names the source for the parser, and path is also the prefix of every
        // parse error message.
        source.setSystemId(path);
        Document doc;
        try {
            DocumentBuilder builder = newBuilder();
            // Errors are thrown, not printed.
            builder.setErrorHandler(new DefaultHandler());
            doc = builder.parse(source);
        } catch (SAXParseException e) {
            throw new IOException(path + ", line " + e.getLineNumber()
                    + ": " + e.getMessage());
        } catch (SAXException e) {
            throw new IOException(path + ": " + e.getMessage());
        }
        Element e = doc.getDocumentElement();
        // The tag comparison is exact and case-sensitive, and a wrong root is refused before any
        // value is touched.
        if (!e.getTagName().equals(root))
            throw new ValueException("Root element is <" + e.getTagName()
                    + ">, not <" + root + ">");
        // The root name starts the path that read extends, so a leaf error reads like "root/a/b:
        // message".
        read(e, config, root);
        return config;
    }

    /** Writes config as XML with the root element root. */
    public static void save(String root, Object config, Writer w)
            throws IOException {
        try {
            Document doc = newBuilder().newDocument();
            // write returns the root element with every descendant already built, so the document
            // is complete before serialising.
            doc.appendChild(write(doc, root, config));
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            // This namespaced key asks the JDK's built-in transformer for two spaces per nesting
            // level; INDENT alone does not set a width.
            t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount",
                    "2");
            t.transform(new DOMSource(doc), new StreamResult(w));
        } catch (TransformerException e) {
            // Only the message is carried over into the IOException.
            throw new IOException(e.getMessage());
        }
        // Flushing first pushes buffered text out, so checkError below also covers those final
        // writes.
        w.flush();
        // A PrintWriter hides write errors; they are reported here.
        if (w instanceof PrintWriter && ((PrintWriter) w).checkError())
            throw new IOException("Write error");
    }

    /**
     * Each call makes a fresh default factory and builder, and a configuration failure becomes
     * IOException like the other failures of load and save.
     */
    private static DocumentBuilder newBuilder() throws IOException {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            throw new IOException(e.getMessage());
        }
    }

    private static void read(Element e, Object data, String where)
            throws ValueException {
        if (data instanceof RecordData) {
            RecordData record = (RecordData) data;
            // Unknown elements are skipped; fields without an element keep their values.
            for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
                if (n instanceof Element) {
                    String tag = ((Element) n).getTagName();
                    // A tag that names no field (getField returns null) is skipped; otherwise the
                    // child path grows by "/tag".
                    if (record.getField(tag) != null)
                        read((Element) n, record.getField(tag), where + "/"
                                + tag);
                }
        } else if (data instanceof ArrayData) {
            ArrayData array = (ArrayData) data;
            // Clearing first means that after load the array holds exactly the item children, in
            // document order, and any other child elements are ignored.
            array.clear();
            // add() runs before size() in the argument, so the first item's path ends in
            // "item[1]", the second in "item[2]": indices in messages are 1-based.
            for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
                if (n instanceof Element
                        && ((Element) n).getTagName().equals("item"))
                    read((Element) n, array.add(), where + "/item["
                            + array.size() + "]");
        } else {
            try {
                // getTextContent joins all descendant text, and trimming removes the indentation
                // that save writes, so "\n  247\n" is parsed as "247".
                EditorItem.fromText(data, e.getTextContent().trim());
            } catch (ValueException ex) {
                // The converter's message is prefixed with the element path, e.g. "root/a: Value
                // must be between 1 and 247".
                throw new ValueException(where + ": " + ex.getMessage());
            }
        }
    }

    /**
     * Mirrors read: fields in getFieldNames order with null fields left out, array elements as
     * item children in index order, and leaves as a text node that the serialiser escapes.
     */
    private static Element write(Document doc, String name, Object data) {
        Element e = doc.createElement(name);
        if (data instanceof RecordData) {
            RecordData record = (RecordData) data;
            String[] names = record.getFieldNames();
            for (int i = 0; i < names.length; i++)
                if (record.getField(names[i]) != null)
                    e.appendChild(write(doc, names[i], record
                            .getField(names[i])));
        } else if (data instanceof ArrayData) {
            ArrayData array = (ArrayData) data;
            for (int i = 0; i < array.size(); i++)
                e.appendChild(write(doc, "item", array.get(i)));
        } else {
            e.setTextContent(EditorItem.toText(data));
        }
        return e;
    }
}
