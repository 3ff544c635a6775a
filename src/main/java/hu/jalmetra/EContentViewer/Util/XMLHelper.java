/*
 * Static helpers for reading values from XML, mostly through VTD-XML navigators and partly through
 * DOM elements. Navigation helpers work on a clone of the given navigator so the caller's cursor
 * stays put, and return null when no element is found. The numeric getters parse text or attribute
 * values and return 0 when the value is absent or not a number.
 */
package hu.jalmetra.EContentViewer.Util;

import com.ximpleware.NavException;
import com.ximpleware.VTDNav;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLHelper {
  public static String getAttrValue(Element element, String attr){
    return element.getAttribute(attr);
  }
  /**
   * getAttrVal gives -1 when the attribute is absent, which yields null; a present value is
   * returned whitespace-normalized.
   */
  public static String getAttrValue(VTDNav vn, String attr){
    int i;
    String text = null;
    try {
      i = vn.getAttrVal(attr);
      if(i!=-1)
          text= vn.toNormalizedString(i);
    } catch (NavException e) {
      e.printStackTrace();
    }
    return text;
  }
  /**
   * Moves the clone to the first child element with the given name; null if there is none.
   */
  public static VTDNav getChildNamed(String name, VTDNav parent){
    VTDNav vn = parent.cloneNav();
    try {
      if (vn.toElement(VTDNav.FC, name)) {
          return vn;
      }
    } catch (Exception e) {
    }
    return null;
  }
  /**
   * Returns the first element child itself as soon as one is met, dropping any text seen before
   * it; otherwise joins text and CDATA children and trims them, e.g. " a<![CDATA[b]]> " gives
   * "ab".
   */
  public static Object getContent(Element e){
    NodeList nl = e.getChildNodes();
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < nl.getLength(); i++) {
      Node curr = nl.item(i);
      short type = curr.getNodeType();
      switch (type) {
      case Node.ELEMENT_NODE:
        return curr;
      case Node.TEXT_NODE:
      case Node.CDATA_SECTION_NODE:
        sb.append(curr.getNodeValue());
      }
    }
    return sb.toString().trim();
  }
  
  public static double getDoubleValue(VTDNav vn){
    try {
      return Double.parseDouble(getTextValue(vn));
    } catch (Exception nfe) {
    }
    return 0;
  }
  
  public static int getIntAttrValue(VTDNav vn, String attr){
    try {
      return Integer.parseInt(getAttrValue(vn, attr));
    } catch (Exception nfe) {
    }
    return 0;
  }
  
  public static int getIntValue(VTDNav vn){
    try {
      return Integer.parseInt(getTextValue(vn));
    } catch (Exception nfe) {
    }
    return 0;
  }
  public static int getIntValue(VTDNav vn, String name){
    try {
      return Integer.parseInt(getTextValue(vn, name));
    } catch (Exception nfe) {
    }
    return 0;
  }
  
  public static long getLongValue(VTDNav vn){
    try {
      return Long.parseLong(getTextValue(vn));
    } catch (Exception nfe) {
    }
    return 0;
  }
  public static long getLongValue(VTDNav vn, String name){
    try {
      return Long.parseLong(getTextValue(vn, name));
    } catch (Exception nfe) {
    }
    return 0;
  }
  
  /**
   * Returns a clone moved to the next sibling element, or null when there is none.
   */
  public static VTDNav getNextSiblingNamed(String name, VTDNav parent){
    VTDNav vn = parent.cloneNav();
    try {
      if (vn.toElement(VTDNav.NS)) {
          return vn;
      }
    } catch (Exception e) {
    }
    return null;
  }
  /**
   * Text of the current element, whitespace-normalized, or null when it has no text token or
   * reading fails.
   */
  public static String getTextValue(VTDNav vn){
    int i;
    i = vn.getText();
    if (i != -1) {
        try {
          return vn.toNormalizedString(i);
        } catch (NavException e) {
          return null;
        }
    }
    return null;
  }
  /**
   * Text of the first child element with the given name, or null when no such child exists.
   */
  public static String getTextValue(VTDNav parent, String name){
    String value = null;
    VTDNav vn = parent.cloneNav();

    try {
      if (vn.toElement(VTDNav.FC, name)) {
          value =  getTextValue(vn);
      }
    } catch (Exception e) {
    }
    return value;

    }  
}
