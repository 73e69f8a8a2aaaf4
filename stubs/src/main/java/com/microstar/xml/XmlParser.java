/*
 * Stand-in for the Aelfred XML parser (com.microstar.xml), which no package registry serves:
 * only the members that CLM's LicenseXml calls, handing the parsing on to the JDK's SAX parser.
 * At each element's start the handler gets attribute(name, value, true) for each attribute, then
 * startElement(name); at its end, endElement(name). An exception that the handler throws comes
 * out of parse as it was thrown.
 */
package com.microstar.xml;

import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlParser {

	private HandlerBase handler = new HandlerBase();

	public void setHandler(HandlerBase handler) {
		this.handler = handler;
	}

	public void parse(String systemId, String publicId, InputStream stream, String encoding) throws Exception {
		InputSource source = new InputSource(stream);
		source.setSystemId(systemId);
		source.setPublicId(publicId);
		source.setEncoding(encoding);
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(source, new DefaultHandler() {
				public InputSource resolveEntity(String publicId, String systemId) throws SAXException {
					Object entity;
					try {
						entity = handler.resolveEntity(systemId, publicId);
					} catch (Exception e) {
						throw new SAXException(e);
					}
					return entity instanceof InputStream ? new InputSource((InputStream) entity) : null;
				}

				public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
					try {
						// Always passes true, even for a DTD-defaulted attribute, which Aelfred
						// reports with false.
						for (int i = 0; i < attributes.getLength(); ++i)
							handler.attribute(attributes.getQName(i), attributes.getValue(i), true);
						handler.startElement(qName);
					} catch (Exception e) {
						throw new SAXException(e);
					}
				}

				public void endElement(String uri, String localName, String qName) throws SAXException {
					try {
						handler.endElement(qName);
					} catch (Exception e) {
						throw new SAXException(e);
					}
				}
			});
		} catch (SAXException e) {
			// hands on what the handler threw, unwrapped
			if (e.getException() != null)
				throw e.getException();
			throw e;
		}
	}
}
