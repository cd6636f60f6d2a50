/*
 * Parses the XML with SAX and counts only folder elements, ignoring all others. It records the id
 * and name of the folders nested directly inside the one whose id matches folderId. The map keeps
 * document order, and a repeated id keeps its latest name.
 */
package unnamed;

import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a Box account tree answer and keeps the subfolders (id -> name) of one folder.
 */
public class BoxFolderParser extends DefaultHandler {
	private final Map<String, String> folders = new LinkedHashMap<String, String>();
	private String folderId = "";
	private int depth = 0;
	/**
	 * Holds -1 until the target folder is found, then that folder's depth, then 0 once it closes.
	 * The "< 0" test in startElement stops a later folder with the same id from matching again.
	 */
	private int folderDepth = -1;

	public void parse(String xml, String folderId) throws Exception {
		this.folderId = folderId;
		SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), this);
	}

	public Map<String, String> getFolders() {
		return folders;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if (!qName.equals("folder"))
			return;
		depth++;
		// Example: if the target is at depth 2, its children open at depth 3 and are stored, while
		// their own subfolders at depth 4 are skipped.
		if (folderDepth < 0 && folderId.equals(attributes.getValue("id")))
			folderDepth = depth;
		else if (folderDepth > 0 && depth == folderDepth + 1)
			folders.put(attributes.getValue("id"), attributes.getValue("name"));
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (!qName.equals("folder"))
			return;
		// Runs before the decrement, so it matches the closing tag of the target itself and ends
		// the collecting.
		if (depth == folderDepth)
			folderDepth = 0;
		depth--;
	}
}
