/*
 * Holds one schematic-map link record as a mutable bean: its own id, an int type, a name, project
 * id and language, a content id, an image id, integer x/y coordinates and a map id. Several
 * accessor names differ from the field names, for example getId reads schematic_map_link_id and
 * getCoordX reads coord_x.
 */
package hu.jalmetra.EContentViewer.db.Bean;

public class SchematicMapLinks extends BeanBase {
	private int schematic_map_link_id;
	private int type;
	private String name;
	private int project_id;
	private String lang;
	private int content_id;
	private int image_id;
	private int coord_x;
	private int coord_y;
	private int map_id;
	
	public SchematicMapLinks(){
		
	}
	
	/**
	 * project_id, lang and map_id are set through their setters and the other fields by direct
	 * assignment; since those setters only assign, the result is the same, but because the class
	 * is not final, a subclass overriding them would have its versions run during construction.
	 */
	public SchematicMapLinks(int schematic_map_link_id, int type, String name,
			int project_id, String lang, int content_id, int image_id, int coord_x, int coord_y, int map_id) {
		super();
		this.schematic_map_link_id = schematic_map_link_id;
		this.type = type;
		this.name = name;
		this.setProject_id(project_id);
		this.setLang(lang);
		this.content_id = content_id;
		this.image_id = image_id;
		this.coord_x = coord_x;
		this.coord_y = coord_y;
		this.setMap_id(map_id);
	}
	
	public int getImageId() {
		return image_id;
	}

	public int getCoordX() {
		return coord_x;
	}

	public int getCoordY() {
		return coord_y;
	}

	public int getId() {
		return schematic_map_link_id;
	}

	public String getName() {
		return name;
	}

	public int getContentId() {
		return content_id;
	}

	public int getType() {
		return type;
	}

	public void setImageId(int image_id) {
		this.image_id = image_id;
	}

	public void setCoordX(int coord_x) {
		this.coord_x = coord_x;
	}

	public void setCoordY(int coord_y) {
		this.coord_y = coord_y;
	}

	public void setId(int schematic_map_link_id) {
		this.schematic_map_link_id = schematic_map_link_id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setContentId(int content_id) {
		this.content_id = content_id;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getProject_id() {
		return project_id;
	}

	public void setProject_id(int project_id) {
		this.project_id = project_id;
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public int getMap_id() {
		return map_id;
	}
	
	public void setMap_id(int map_id) {
		this.map_id = map_id;
	}
	
	
	
}
