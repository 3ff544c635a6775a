/*
 * Turns XML strings into lists of data beans with a DOM parser: one method reads push-channel
 * descriptions into PushChannel objects, the other reads project update entries into
 * ProjectUpdateData and completes each one from the locally stored project through ProjectDAO.
 * Both configure their factory with disableExternalEntities before parsing, normalize the
 * document, then walk child nodes by hand and skip everything that is not an element. On a
 * configuration, parse or read error they print the stack trace and return the list built so far,
 * which is empty when the parse itself fails.
 */
package hu.jalmetra.EContentViewer.Util;

import hu.jalmetra.EContentViewer.ApplicationContext;
import hu.jalmetra.EContentViewer.db.Bean.Project;
import hu.jalmetra.EContentViewer.db.Bean.ProjectUpdateData;
import hu.jalmetra.EContentViewer.db.Bean.PushChannel;
import hu.jalmetra.EContentViewer.db.DAO.ProjectDAO;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Az XML-es üzenetek elemzését végző osztály.</br>
 * Az osztály egy DOM elemzőt használ, a tartalom feldolgozását a sztatikus metódusok
 * végzik.
 */
public class MessageParser {
	private static final String TAG = "xml parser";
	/**
	 * Only elements with these exact names are recognised; the name comparisons below are
	 * case-sensitive.
	 */
	private static final String TAG_CHANNELS = "channels";
	private static final String TAG_ID = "id";
	private static final String TAG_NAME = "name";
	private static final String TAG_REGISTRATION_URL = "registration_url";
	private static final String TAG_UNREGISTRATION_URL = "unregistration_url";
	private static final String TAG_REG_REQUIRED = "reg_required";
	private static final String TAG_VALUE = "value";
	private static final String TAG_KEY = "key";
	private static final String TAG_PARAMS = "params"; 
	
	/**
	 * Külső entitások és DOCTYPE feldolgozásának tiltása, ha az elemző támogatja.
	 */
	private static void disableExternalEntities(DocumentBuilderFactory dbFactory) {
		// Entity references are kept as reference nodes instead of being replaced by their text.
		dbFactory.setExpandEntityReferences(false);
		try {
			// A parser that does not know this feature throws ParserConfigurationException, which
			// is swallowed, so parsing then goes on with only the setting above.
			dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// az elemző nem támogatja ezt a beállítást
		}
	}
	
	/**
	 * Metódus az üzleti hírcsatornák feldolgozására.</br>
	 * Az egyes csatornák adatait <code>PushChannel</code> osztállyal reprezentálja.
	 * 
	 * @param xml a feldolgozandó XML
	 * @return a feldolgozott csatornák listája
	 */
	public static ArrayList<PushChannel> getPushChannelsFromXml(String xml) {
		ArrayList<PushChannel> pushChannels = new ArrayList<PushChannel>(); 
		
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		disableExternalEntities(dbFactory);
		DocumentBuilder dBuilder;
		try {
			dBuilder = dbFactory.newDocumentBuilder();
			// The string is wrapped in a StringReader, so the input is read from memory only;
			// malformed XML throws SAXException here and the empty list is returned.
			Document doc = dBuilder.parse(new InputSource(new StringReader(xml)));
            // Merges adjacent text nodes and removes empty ones throughout the tree before it is
            // walked.
            doc.getDocumentElement().normalize();
            
            // Matches every channels element at any depth, in document order, so several channels
            // groups all feed the same list.
            NodeList nList = doc.getElementsByTagName(TAG_CHANNELS);

            // A channels elemekre
            for (int i=0; i<nList.getLength(); i++) {
            	Node nNode = nList.item(i);
            	if (nNode.getNodeType() == Node.ELEMENT_NODE) {
	            	NodeList branches = nNode.getChildNodes();
	            	
	            	for (int j=0; j<branches.getLength(); j++) {
	            		Node bNode = branches.item(j);
	            		
	            		// Every element child of a channels element becomes one PushChannel,
	            		// whatever its tag name; whitespace text between them is skipped.
	            		if (bNode.getNodeType() == Node.ELEMENT_NODE) {
	            			PushChannel channel = new PushChannel();
	            			
		                    NamedNodeMap branchAttrs = bNode.getAttributes();
		                    channel.setId(branchAttrs.getNamedItem("id").getNodeValue());

		                    NodeList subBranches = bNode.getChildNodes();
		                    for (int k=0; k<subBranches.getLength(); k++) {
		                    	if (subBranches.item(k).getNodeType() == Node.ELEMENT_NODE) {
		                    		Element subBranch = (Element) subBranches.item(k);
		                    		
			                    	// Child tags other than the five handled here are ignored, and
			                    	// a repeated tag overwrites the value set earlier.
			                    	if (subBranch.getNodeName().equals(TAG_NAME)) {
				                    	channel.setName(subBranch.getTextContent());
				                    } else if (subBranch.getNodeName().equals(TAG_REGISTRATION_URL)) {
				                    	channel.setRegistrationUrl(subBranch.getTextContent());
				                    } else if (subBranch.getNodeName().equals(TAG_UNREGISTRATION_URL)) {
				                    	channel.setUnRegistrationUrl(subBranch.getTextContent());
				                    } else if (subBranch.getNodeName().equals(TAG_REG_REQUIRED)) {
				                    	channel.setRegistrationRequired(subBranch.getTextContent());
				                    } else if (subBranch.getNodeName().equals(TAG_PARAMS)) {
				                    	// Each element inside params is one key/value pair, but
				                    	// the channel holds a single key and a single value, so
				                    	// with several pairs the last key and the last value seen
				                    	// are kept.
				                    	NodeList params = subBranches.item(k).getChildNodes();
			                    		
			                    		for (int l=0; l<params.getLength(); l++) {
			                    			if (params.item(l).getNodeType() == Node.ELEMENT_NODE) {
			                    				Node param = params.item(l);
			                    				
			                    				NodeList keyValue = param.getChildNodes();
			                    				for (int m=0; m<keyValue.getLength(); m++) {
			                    					if (keyValue.item(m).getNodeType() == Node.ELEMENT_NODE) {
			                    						Element keyValueTag = (Element) keyValue.item(m);
			                    						
			                    						if (keyValueTag.getNodeName().equals(TAG_KEY)) {
			                    							channel.setKey(keyValueTag.getTextContent());
				                    					} else if (keyValueTag.getNodeName().equals(TAG_VALUE)) {
				                    						channel.setValue(keyValueTag.getTextContent());
				                    					}
			                    					}
			                    				}
			                    			}
			                    		}
			                    		
				                    }
		                    	}
		                    }
		                    
		                    // The channel is added even when none of its child tags was present;
		                    // the setters for missing tags are simply never called.
		                    pushChannels.add(channel);
	            		}
	            	}
            	}
            }
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return pushChannels;
	}
	
    
	/**
	 * Metódus az üzleti csomagok frissítéseinek feldolgozására.</br>
	 * Az egyes csomagok adatait <code>ProjectUpdateData</code> osztállyal reprezentálja.
	 * 
	 * @param xml a feldolgozandó XML
	 * @return a csomagok frissítési adatainak listája
	 */
	public static ArrayList<ProjectUpdateData> getProjectUpdateDataFromXml(String xml) {
		ArrayList<ProjectUpdateData> data = new ArrayList<ProjectUpdateData>();
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		disableExternalEntities(dbFactory);
		DocumentBuilder dBuilder;
		
		try {
			dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(new InputSource(new StringReader(xml)));
            doc.getDocumentElement().normalize();
            
            // Each project element at any depth yields one ProjectUpdateData, in document order.
            NodeList nList = doc.getElementsByTagName("project");
            for (int i=0; i<nList.getLength(); i++) {
            	ProjectUpdateData cData = new ProjectUpdateData();
            	
            	Node projNode = nList.item(i);
            	// Stays 0 when the project element has no attributes, and 0 is then still passed
            	// to the database lookup below.
            	int proId = 0;
            	if (projNode.hasAttributes()) {
            		proId = Integer.parseInt(projNode.getAttributes().getNamedItem("id").getNodeValue());
            		cData.setId(proId);
            	}
        		
            	NodeList infoNode = projNode.getChildNodes();

            	for (int j=0; j<infoNode.getLength(); j++) {
            		Node node = infoNode.item(j);
            		
		            if (node.getNodeType() == Node.ELEMENT_NODE) {
		                Element eElement = (Element) node;
		                if (eElement.getNodeName().equals("version")) {
		                	// Numeric children are parsed strictly: text such as " 3" or "abc"
		                	// throws NumberFormatException, which none of the catch clauses below
		                	// handle, so it leaves the method.
		                	cData.setVersion(Integer.parseInt(eElement.getTextContent()));
		                } else if (eElement.getNodeName().equals("published")) {
		                	cData.setUpdated(Long.parseLong(eElement.getTextContent()));
		                } else if (eElement.getNodeName().equals("framework")) {
		                	cData.setFramework(Integer.parseInt(eElement.getTextContent()));
		                } else if (eElement.getNodeName().equals("size")) {
		                	cData.setSize(Long.parseLong(eElement.getTextContent()));
		                } else if (eElement.getNodeName().equals("update_messages")) {
		                	// The map is keyed by each child's language attribute, so a repeated
		                	// language keeps the last message; an element child with another tag
		                	// name is stored with empty text.
		                	NodeList messages = eElement.getChildNodes(); 
		                	HashMap<String, String> messages2 = new HashMap<String, String>();

		                	for (int k=0; k<messages.getLength(); k++) {
		                		Node mesNode = messages.item(k);
		                		String language = "";
		                		
		                		if (mesNode.hasAttributes()) {
		                			language = mesNode.getAttributes().getNamedItem("language").getNodeValue();
		                		}
		                		
		                		String text = "";
		                		if (mesNode.getNodeType() == Node.ELEMENT_NODE) {
		                			Element message = (Element) messages.item(k);
		                			if (message.getNodeName().equals("message")) {
		                				text = message.getTextContent();
		                			}
		                		}
		                		
		                		messages2.put(language, text);
		                	}
		                	
		                	cData.setUpdateMessages(messages2);
		                } else if (eElement.getNodeName().equals("max_framework")) {
		                	// Unlike the other numbers, a non-numeric max_framework falls back to
		                	// 0 instead of leaving the method.
		                	int maxFramework = 0;
		                	try {
		                		maxFramework = Integer.parseInt(eElement.getTextContent());
		                	} catch (NumberFormatException e) {
		                		maxFramework = 0;
		                	}
		                	
		                	cData.setMaxFrameworkOnMarket(maxFramework);
		                }
		            }
            	}

            	// The locally stored project with the same id supplies the name, its version as
            	// the client version, and the weight.
            	Project proj = ProjectDAO.getInstance(ApplicationContext.getAppContext()).selectByIdNoLang(proId);
            	
        		// When no such project is stored, those three fields stay unset but the entry is
        		// still added to the list.
        		if (proj != null) {
        			cData.setName(proj.getName());
        			cData.setClientversion(proj.getVersion());
        			cData.setWeight(proj.getWeight());
        		}

    			data.add(cData);
            }
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return data;
	}
}
