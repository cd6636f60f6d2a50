/*
 * SAX handler that captures either the text of elements named tagName or the value of attribute
 * attributeName on them; each new matching element resets or overwrites result, so the last match
 * wins.
 */
package unnamed;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class XmlTagValueHandler extends DefaultHandler {

	public String tagName = "";
	public String attributeName = ""; // Only used if you want to extract the value of an attribute
	public String result = "";
	private boolean foundTag = false;
	
	@Override
	public void characters(char[] ch, int start, int length) {
		// Text of child elements inside a match is appended too, since only the end of a tagName
		// element clears the flag.
		if(foundTag && this.attributeName.length() == 0)
			result += new String(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if(localName.equals(tagName)) {
			foundTag = false;
		}
	}

	@Override
	public void startElement(String uri, String localName,
			String qName, Attributes attributes) {
		if(localName.equals(tagName)) {
			foundTag = true;
			if(this.attributeName.length() > 0)
				result = attributes.getValue(attributeName);
			else
				result = "";
		}
	}

}
