package eu.pellavio.sdk.analytics.data.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Class handmade for managing SQLite database.
 * Easy to use database management with automatic entity creation by reflection
 *
 */
public class DBManager extends SQLiteOpenHelper {
	
	private final String _classTag = "SB_DBManager";
	private boolean _showLog = false;
	
	/**
	 * Classes registered through addEntityModelClass. onCreate and onUpgrade build one table per
	 * entry, so classes must be added before the database is first opened; later additions get no
	 * table.
	 */
	private ArrayList<Class> _models = new ArrayList<Class>();
	
	public DBManager(Context context, String name, int version) {
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		if (_showLog)
			Log.d(_classTag, "Database creation");
		
		for (Class cls : _models) {
			try {
				// Each class needs a public no-argument constructor. A failure is printed and only
				// that table is skipped.
				EntityModel entityInstance = (EntityModel) cls.newInstance();
				String query = entityInstance.getCreateTableQuery();
				if (_showLog) Log.d(_classTag, "Create table: "+entityInstance.getTableName()+"["+query+"]");
				db.execSQL(query);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (_showLog)
			Log.d(_classTag, "Database upgrade");
		for (Class cls : _models) {
			try {
				EntityModel entityInstance = (EntityModel) cls.newInstance();
				String query = entityInstance.getDropTableQuery();
				if (_showLog) Log.d(_classTag, "Drop table: "+entityInstance.getTableName());
				db.execSQL(query);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Must run after the drops, since CREATE TABLE without IF NOT EXISTS fails on a table that
		// already exists.
		onCreate(db);
		
	}
	
	public void showLog(boolean access) {
		this._showLog = access;
	}
	
	/**
	 * Add a new EntityModel object class to manage in database
	 * @param entityModelClass the EntityModel class to add to database
	 * @return the current instance of DBManager object
	 */
	public DBManager addEntityModelClass(Class entityModelClass) {
		// Duplicates are ignored so the same table is not created twice.
		if (!this._models.contains(entityModelClass)) {
			this._models.add(entityModelClass);
		}
		return this;
	}
	
	/**
	 * Complete select all rows for a specific table
	 * @param modelClass the model class to select all items from database
	 * @return a list of EntityModel generic object class
	 */
	public ArrayList<?> findAll(Class modelClass) {
		return findAll(modelClass, null);
	}
	
	/**
	 * WHERE is appended unescaped after " WHERE ". For example "ID > 3" on class Event gives
	 * "SELECT * FROM Event WHERE ID > 3". On a reflection error the rows read so far are returned,
	 * possibly none.
	 */
	public ArrayList<?> findAll(Class modelClass, String WHERE) {
		ArrayList<EntityModel> entries = new ArrayList<EntityModel>();
		try {
			EntityModel mdl = (EntityModel) modelClass.newInstance();
			String query = mdl.getSelectAllQuery();
			if (WHERE != null)
				query += " WHERE "+WHERE;
			
			SQLiteDatabase db = this.getWritableDatabase();
			Cursor cursor = db.rawQuery(query, null);
			try {
				if (cursor.moveToFirst()) {
					do {
						entries.add(entityFromCursor(modelClass, cursor));
					} while (cursor.moveToNext());
				}
			} finally {
				// The cursor is closed even when building an entity throws.
				cursor.close();
			}
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		return entries;
	}
	
	/**
	 * Insert an entry into database
	 * @param entity the entity to insert in database
	 * @return The row id of new added row
	 */
	public long insertEntity(EntityModel entity) {
		SQLiteDatabase db = this.getWritableDatabase();
		
		// Passing false drops ID, so SQLite assigns the row id. Null fields are skipped, and
		// values are stored as strings that INTEGER and REAL columns convert back.
		HashMap<String, Object> keysValues = entity.keysValues(false);
		
		ContentValues content = new ContentValues();
		Object obj = null;
		for ( String key : keysValues.keySet() ) {
			obj = keysValues.get(key);
			if (obj != null)
				content.put(key, obj.toString());
		}
		
		if (_showLog)
			Log.d(_classTag, "Insert ["+entity.getTableName()+"] entry with following values = ["+content+"]");
		
		// The new row id, or -1 on failure, is written back into the entity.
		entity.ID = db.insert(entity.getTableName(), null, content);
		
		// insert() returns -1 when the row could not be added
		if (_showLog)
			Log.d(_classTag, "Insertion "+((entity.ID != -1) ? "succeed" : "failed"));
		
		return entity.ID;
	}
	
	/**
	 * Update entries into database
	 * @param entity the entity to update into database, 
	 * there is a necessity to have an id into entity object 
	 * or that entity object must have been load from database
	 * @return the number of updated rows
	 */
	public int updateEntity(EntityModel entity) {
		SQLiteDatabase db = this.getWritableDatabase();
		
		HashMap<String, Object> keysValues = entity.keysValues(false);
		
		ContentValues content = new ContentValues();
		Object obj = null;
		// Null fields are left out, so their columns keep their current values instead of being
		// cleared.
		for ( String key : keysValues.keySet() ) {
			obj = keysValues.get(key);
			if (obj != null)
				content.put(key, obj.toString());
		}
		
		if (_showLog)
			Log.d(_classTag, "Update ["+entity.getTableName()+"] entry with ID ["+ entity.ID +"] with following values = ["+content+"]");
		
		// A null ID builds "ID = null", which matches no row, so 0 is returned.
		return db.update(entity.getTableName(), content, entity.getPrimaryKey()+" = "+entity.ID, null);
	}
	
	/**
	 * 
	 * @param entity The entity to delete, there is a necessity to have an id into 
	 * entity object or thant entity object must have been load from database
	 * @return true if only one entry deleted or false if not
	 */
	public boolean deleteEntity(EntityModel entity) {
		SQLiteDatabase db = this.getWritableDatabase();
		
		// A null ID is bound as the text "null", which matches no integer key, so false is
		// returned.
		int affectedRow =  db.delete(entity.getTableName(), entity.getPrimaryKey()+" = ?", new String[] { String.valueOf(entity.ID) });
		
		if (_showLog)
			Log.d(_classTag, "DELETE ["+entity.getTableName()+"] entry with ID ["+entity.ID +"] / Affected rows = "+affectedRow);
		
		return (affectedRow == 1);
	}
	
	/**
	 * Delete all entities into database meaning all rows in associated table
	 * @param model the entity of database to delete all entries
	 * @return true if the delete query was executed
	 */
	public boolean deleteAll(Class model) {
		return this.deleteAll(model, null);
	}
	
	public boolean deleteAll(Class model, String WHERE) {
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			EntityModel emptyInstance = (EntityModel) model.newInstance();
			// The WHERE text is appended unescaped as in findAll; without it every row is removed.
			// True means only that the statement ran, not that any rows went.
			String query = "DELETE FROM "+emptyInstance.getTableName();
			if (WHERE != null)
				query += " WHERE "+WHERE;
			
			db.execSQL(query);
			
			return true;
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Private method for building EntityModel object from cursor at the right position
	 * @param mdlClass The EntityModel class to construct
	 * @param cursor The cursor at the good position to build right entry
	 * @return the EntityModel object built from database entry
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 * @throws IllegalArgumentException
	 * @throws NoSuchFieldException
	 */
	private EntityModel entityFromCursor(Class mdlClass, Cursor cursor) throws InstantiationException, IllegalAccessException, IllegalArgumentException, NoSuchFieldException {
		// Only public fields whose name is a result column are filled. The other fields keep their
		// defaults.
		EntityModel entity = (EntityModel) mdlClass.newInstance();
		
		// get entity field names
		List<String> entityFieldNames = Arrays.asList(entity.getFieldNames());
		
		// get table field names
		String[] tableFields = cursor.getColumnNames();
		List<String> tableCols = Arrays.asList(tableFields);
		
		int index;
		// loop on entity field names
		for (String entityName : entityFieldNames) {
			// get the index of the entity name column into database
			index = cursor.getColumnIndex(entityName);
			
			// check if table contains the entity name
			if (tableCols.contains(entityName)) {
				Field field = entity.getClass().getField(entityName);
				Class<?> type = field.getType();
				Object obj = null;
				if (type == Short.class || type == short.class) {
					obj = cursor.getShort(index);
				} else if (type == Integer.class || type == int.class) {
					obj = cursor.getInt(index);
				} else if (type == Double.class || type == double.class) {
					obj = cursor.getDouble(index);
				} else if (type == Float.class || type == float.class) {
					obj = cursor.getFloat(index);
				} else if (type == Long.class || type == long.class) {
					obj = cursor.getLong(index);
				} else if (type == Byte.class || type == byte.class) {
					// byte fields are not read from the cursor
				} else {
					obj = cursor.getString(index);
				}
					
				field.set(entity, obj);
			}
		}
		
		return entity;
	}
	
	/**
	 * Get the number of rows of a query
	 * @param model The Entity model to count
	 * @return Number of rows of this entity
	 * @throws InstantiationException
	 * @throws IllegalAccessException
	 */
	public long getNumberOfRows(Class model) throws InstantiationException, IllegalAccessException {
		// Get empty instance of model
		EntityModel emptyInstance = (EntityModel) model.newInstance();
		SQLiteDatabase db = this.getWritableDatabase();
		
		// Counts every row of the table; no filter is applied.
		return DatabaseUtils.queryNumEntries(db, emptyInstance.getTableName());
	}
	
	/**
	 * This a dump function allowing to log on debug view all entries of a model
	 * @param model the model class to retrieve all data in order to print them into logcat
	 */
	public void dump(Class model) {
		// Logs whether or not showLog was enabled.
		ArrayList<EntityModel> entries = (ArrayList<EntityModel>) findAll(model,null);
		
		try {
			
			EntityModel tmp;
			tmp = (EntityModel) model.newInstance();
			
			Log.d(_classTag, "=== DUMP OF [" + tmp.getTableName() + "] ===");
			for (EntityModel entry : entries) {
				Log.d(_classTag, "entry: " + entry.toJSONObject());
			}
			Log.d(_classTag, "=== END OF DUMP ===");
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

}
