/*
 * Converts a License tree to and from XML. A license element holds attribute and licensee
 * elements, each licensee holds attribute and feature elements, and each feature holds attribute
 * elements. write emits this tree with CRLF line ends and escaped names and values. parse feeds a
 * stream through the microstar XmlParser into MyXMLHandler, which builds the objects as tags open
 * and close, reading each element's data from its name, type and value attributes.
 */
package com.zalvazo.clm;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class LicenseXml {
    
    static License parse(InputStream in) throws LicenseManagerException {
        com.microstar.xml.XmlParser xmlParser = new com.microstar.xml.XmlParser();
        MyXMLHandler handler = new MyXMLHandler();
        xmlParser.setHandler(handler);
        try {
            xmlParser.parse(null, null, in, null);
            // getLicense is null only when no license element was ever opened, as in an empty
            // document, and that case is reported as a format error.
            if (MyXMLHandler.getLicense(handler) == null) {
                throw new InvalidLicenseFormatException();
            }
            return MyXMLHandler.getLicense(handler);
        } catch (LicenseManagerException e) {
            throw e;
        } catch (Exception e) {
            throw new InvalidLicenseFormatException();
        }
    }
    
    /** Escapes XML special characters; null stays null. */
    private static String escape(String s) {
        if (s == null) {
            return null;
        }
        // Ampersands are replaced first so the ampersands added by the later replacements are not
        // escaped again: "a<b" becomes "a&lt;b", not "a&amp;lt;b".
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
    
    /**
     * Writes <tag> or <tag name="..."> followed by CRLF; a null name leaves the name attribute
     * out.
     */
    private static void writeOpenTag(String tag, String name, Writer writer) throws IOException {
        String s = "<" + tag;
        if (name != null) {
            s += " name=\"" + escape(name) + "\"";
        }
        s += ">\r\n";
        writer.write(s);
    }
    
    private static void writeCloseTag(String tag, Writer writer) throws IOException {
        String s = "</" + tag + ">\r\n";
        writer.write(s);
    }
    
    /**
     * Writes each attribute as an empty attribute element. The type is "string" or "int" by
     * subclass and stays empty for any other Attribute class, and the value is the attribute's
     * toString.
     */
    private static void writeAttributes(LicenseElement element, Writer writer) throws IOException {
        Collection attributes = element.getAttributes();
        for (Iterator i = attributes.iterator(); i.hasNext(); ) {
            Attribute attribute = (Attribute)i.next();
            String s = "<attribute name=\"" + escape(attribute.getName()) + "\" type=\"";
            if (attribute instanceof StringAttribute) {
                s += "string";
            } else if (attribute instanceof IntegerAttribute) {
                s += "int";
            }
            s += "\" value=\"" +  escape(attribute.toString()) + "\"/>\r\n";
            writer.write(s);
        }
    }
    
    /**
     * Writes the license, then each licensee with its features nested inside, and lists each
     * element's attributes right after its opening tag. Closing the writer also closes stream.
     */
    static void write(License license, OutputStream stream) throws IOException {
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(stream));
        writeOpenTag("license", license.getName(), writer);
        writeAttributes(license, writer);
        Collection licensees = license.getLicensees();
        for (Iterator i = licensees.iterator(); i.hasNext(); ) {
            Licensee licensee = (Licensee)i.next();
            writeOpenTag("licensee", licensee.getName(), writer);
            writeAttributes(licensee, writer);
            Collection features = licensee.getFeatures();
            for (Iterator j = features.iterator(); j.hasNext(); ) {
                Feature feature = (Feature)j.next();
                writeOpenTag("feature", feature.getName(), writer);
                writeAttributes(feature, writer);
                writeCloseTag("feature", writer);
            }        
            writeCloseTag("licensee", writer);
        }        
        writeCloseTag("license", writer);
        writer.close();
    }
    
    /**
     * Tracks nesting with a state machine: START to LICENSE to LICENSEE to FEATURE as tags open,
     * and back one step as they close, holding the objects being built in license, licensee and
     * feature.
     */
    static class MyXMLHandler extends com.microstar.xml.HandlerBase {
        private static class ParseState {
            public static final ParseState START = new ParseState();
            public static final ParseState LICENSE = new ParseState();
            public static final ParseState LICENSEE = new ParseState();
            public static final ParseState FEATURE = new ParseState();
        }
        
        private ParseState state;
        private Map attributes = new HashMap();
        private License license;
        private Licensee licensee;
        private Feature feature;
        
        public MyXMLHandler() {
            state = ParseState.START;
            license = null;
            licensee = null;
            feature = null;
        }
        
        public void attribute(String attributeName, String value, boolean specified) throws Exception {
            attributes.put(attributeName, value);
        }
        
        public void startElement(String tag) throws Exception {
            String name = (String)attributes.get("name");
            String type = (String)attributes.get("type");
            String value = (String)attributes.get("value");
            
            if (tag.equals("license")) {
                // A license tag is accepted only at the top level, and license, licensee and
                // feature tags each need a name, or the document is rejected.
                if (state != ParseState.START || name == null) {
                    throw new InvalidLicenseFormatException();
                }
                state = ParseState.LICENSE;
                license = new License(name);
            } else if (tag.equals("licensee")) {
                if (state != ParseState.LICENSE || name == null) {
                    throw new InvalidLicenseFormatException();
                }
                state = ParseState.LICENSEE;
                licensee = new Licensee(name);
            } else if (tag.equals("feature")) {
                if (state != ParseState.LICENSEE || name == null) {
                    throw new InvalidLicenseFormatException();
                }
                state = ParseState.FEATURE;
                feature = new Feature(name);
            } else if (tag.equals("attribute")) {
                // An attribute element attaches to the innermost open license, licensee or
                // feature, and is rejected outside all of them.
                if (state == ParseState.LICENSE) {
                    license.addAttribute(name, type, value);
                } else if (state == ParseState.LICENSEE) {
                    licensee.addAttribute(name, type, value);
                } else if (state == ParseState.FEATURE) {
                    feature.addAttribute(name, type, value);
                } else {
                    throw new InvalidLicenseFormatException();
                }
            }
        }
        
        /**
         * A closing tag counts only when it matches the current state, so a feature or licensee is
         * added to its parent once its own element ends, with its contents already attached.
         */
        public void endElement(String tag) throws Exception {
            if (tag.equals("feature") && state == ParseState.FEATURE) {
                state = ParseState.LICENSEE;
                licensee.addFeature(feature);
                feature = null;
            } else if (tag.equals("licensee") && state == ParseState.LICENSEE) {
                state = ParseState.LICENSE;
                license.addLicensee(licensee);
                licensee = null;
            } else if (tag.equals("license") && state == ParseState.LICENSE) {
                // license is kept after its element closes so that getLicense can return it once
                // parsing ends.
                state = ParseState.START;
            }
        }
        
        /**
         * Any external entity, such as a DTD reference, resolves to an empty stream, so nothing
         * beyond the given input is read for it.
         */
        public Object resolveEntity(String systemID, String publicID) throws Exception {
            //We don't need a real DTD.
            return new ByteArrayInputStream(new byte[0]);
        }
        
        static License getLicense(MyXMLHandler handler) {
            return handler.license;
        }
    }
}
