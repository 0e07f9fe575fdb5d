package eu.pellavio.sdk.analytics.data.common;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;

/**
 * Class handmade for managing database entity with automatic function set 
 * implementing default functions to get database specific query to create the table, 
 * select all fields or delete entire table and some helpers to inspect the
 * fields and values of the entity.
 */
public abstract class EntityModel implements Serializable {
	
	private static final long serialVersionUID = 6574990504099094038L;
	
	/**
	 * Declared INTEGER PRIMARY KEY by getCreateTableQuery, so SQLite fills it with the row id on
	 * insert.
	 */
	public Long ID;
	
	
	public EntityModel() {
		
	}

	/**
	 * Transform entity into JSON object
	 * @return a JSONObject representation of current object
	 */
	public JSONObject toJSONObject() {
		JSONObject obj = new JSONObject(keysValues(false));
		return obj;
	}

	/**
	 * Create the Entity model from a JSONObject representation
	 * @param json the JSONObject representation of the entity model
	 * @return always null in this base class
	 */
	public static EntityModel createFromJSON(JSONObject json) {
		return null;
		
	}
	
	/**
	 * Get name of the table of database
	 * @return the simple class name of the entity
	 */
	public String getTableName() {
		// Classes with the same simple name in different packages map to the same table.
		return this.getClass().getSimpleName();
	}
	
	public String getPrimaryKey() {
		return "ID";
	}
	
	public Long getID() {
		return this.ID;
	}
	
	/**
	 * Construct the basic query for selecting all rows of the table
	 * @return the select all SQLite query
	 */
	protected String getSelectAllQuery() {
		return "SELECT * FROM " + getTableName();
	}
	
	/**
	 * Construct the basic database table creation query
	 * @return The table creation SQL Lite query formated
	 */
	protected String getCreateTableQuery() {
		StringBuilder query = new StringBuilder();
		final String seperator = ", ";

		// getFields also returns the inherited public ID, which is skipped here and added first as
		// the key. For Event with public String name and Long time this gives "CREATE TABLE Event
		// (ID INTEGER PRIMARY KEY, name TEXT, time INTEGER )", with columns in getFields order.
		Field[] fields = this.getClass().getFields();

		for (Field field : fields) {
			if (field.getName().equals(this.getPrimaryKey()))
				continue;
			query.append(field.getName() + " " + this.getTypeOfField(field)
					+ seperator);
		}

		// Trims the trailing ", ". A class whose only public field is ID leaves an empty builder,
		// and the negative end index throws.
		String cols = query.subSequence(0,
				query.toString().length() - seperator.length()).toString();

		query = new StringBuilder();
		query.append("CREATE TABLE " + getTableName() + " ");
		query.append("(");
		query.append(this.getPrimaryKey() + " INTEGER PRIMARY KEY, ");
		query.append(cols + " ");
		query.append(")");

		return query.toString();
	}
	
	/**
	 * Construct the basic database table deletion table 
	 * @return The table deletion SQLLite query formated
	 */
	protected String getDropTableQuery() {
		return "DROP TABLE IF EXISTS " + getTableName();
	}

	/**
	 * For database table creation creation and understanding:
	 * Map Java class instance of each model field instance of column type
	 * @param field the field of the model
	 * @return the field type required for SQLite database table creation query
	 */
	private String getTypeOfField(Field field) {
		// Only boxed Integer, Long, Float and Double map to numeric types. Primitives and every
		// other type become TEXT.
		Class<?> cls = field.getType();
		if ((cls == Integer.class) || (cls == Long.class)) {
			return "INTEGER";
		} else if ((cls == Float.class) || (cls == Double.class)) {
			return "REAL";
		} else if (cls == String.class) {
			return "TEXT";
		}

		return "TEXT";
	}

	/**
	 * Check whether a value can be set for a field name on current entity model;
	 * the value itself is not assigned
	 * @param fieldName The field name of the entity
	 * @param value The value to set
	 * @return true if the entity has a public field with this name
	 */
	public boolean setValue(String fieldName, Object value) {
		List<String> fields = Arrays.asList(getFieldNames());

		boolean found = false;

		if (fields.contains(fieldName)) {
			Field[] entityFields = this.getClass().getFields();

			for (Field field : entityFields) {
				if (field.getName().equals(fieldName)) {
					found = true;
					break;
				}
			}
		}

		return found;
	}

	/**
	 * Get the names of current entity model fields
	 * @return an array of strings values of all fields name
	 */
	public String[] getFieldNames() {
		Field[] fields = this.getClass().getFields();
		String[] names = new String[fields.length];

		int i = 0;
		for (Field field : fields) {
			names[i] = field.getName();
			i++;
		}

		return names;
	}

	/**
	 * Construct a list of couple of values from the field name and the values
	 * @param ignorePK when false, the primary key is excluded from the couple key values
	 * @return the couple of keys and values representing the model
	 */
	public HashMap<String, Object> keysValues(boolean ignorePK) {
		HashMap<String, Object> keysValues = new HashMap<String, Object>();
		Field[] fields = this.getClass().getFields();
		
		for (Field field : fields) {
			try {
				if (field.get(this) != null) {
					keysValues.put(field.getName(), field.get(this));
				} else {
					keysValues.put(field.getName(), null);
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		
		// False removes the key and true keeps it, so toJSONObject output never carries ID.
		if ((ignorePK == false) && keysValues.containsKey(this.getPrimaryKey())) {
			keysValues.remove(this.getPrimaryKey());
		}
		
		return keysValues;
	}
	
	/**
	 * For relationships management, to not flood database/memory with 
	 * relationships for each models.
	 * @param dbmgr The database to hydrate relationship attributes
	 */
	public void hydrateRelationships(DBManager dbmgr) {
		
	}

	

}
