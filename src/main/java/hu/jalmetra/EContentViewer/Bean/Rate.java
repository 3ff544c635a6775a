package hu.jalmetra.EContentViewer.Bean;

/**
 * A rating the user gave to an item of a type.
 */
public class Rate {

	private int id;
	private String type;

	public int getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	/**
	 * Same item: same id and type (type compared ignoring case, as MyPreferences.getRate does).
	 */
	@Override
	public boolean equals(Object object) {
		// instanceof is false for null, so equals(null) returns false.
		if (!(object instanceof Rate)) {
			return false;
		}
		Rate other = (Rate) object;
		// Same id with "SIGHT" and "sight" counts as equal. A null type only equals another null
		// type.
		return id == other.id && (type == null ? other.type == null : type.equalsIgnoreCase(other.type));
	}
}
