/*
 * Describes the facade that owns the facadeVersions table: its create statement, content URI, URI
 * code, table mapping, name and version. The constructor publishes the content URI in a static
 * field, which VersioningContentProviderManager's resolver-based methods read. It also registers
 * the path with the base class's URI matching. The facade defines no indexes, initial data or
 * upgrade steps.
 */
package com.dradatro.android.common.contentProvider.versioning;

import android.content.Context;
import android.net.Uri;

import com.dradatro.android.common.contentProvider.ContentProviderFacade;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.core.SqlTableBuilder;

public class VersioningFacade extends ContentProviderFacade {

	/**
	 * Set by the constructor from the package-derived authority; the manager's resolver-based
	 * queries and writes use it.
	 */
	public static Uri CONTENT_URI_FACADE_VERSION ;

	public static final int CODE_FACADE_VERSION = 1;

	public static final String PATH_FACADE_VERSION = "facadeVersion";

	private static String AUTHORITY;
	
	public VersioningFacade(Context androidContext) {
		super(androidContext);
		CONTENT_URI_FACADE_VERSION = Uri.parse("content://" + getAuthority(androidContext) + "/"+ PATH_FACADE_VERSION);
		addUri(PATH_FACADE_VERSION, CODE_FACADE_VERSION);
	}

	boolean authoriyCreated = false;
	@Override
	public String getAuthority(Context androidContext) {
		if (!authoriyCreated) {
			AUTHORITY = androidContext.getPackageName() + ".contentProvider" + ".SQLite";
			authoriyCreated = true;
		}

		return AUTHORITY;
	}

    @Override
    public List<String> getCreateTableStatements() {
        return Arrays.asList(FacadeVersionTable.getCreateStatement());
    }

    @Override
    public List<String> getCreateIndexStatements() {
        return new ArrayList<String>();
    }

    @Override
    public List<String> getCreateInitialDataStatements() {
        return new ArrayList<String>();
    }

    @Override
	public String getType(Uri uri) {
		String type = null;
		// Only the facadeVersion path is recognised; any other URI gives null.
		switch (matchesUri(uri)) {
				
			case CODE_FACADE_VERSION: {
				type = PATH_FACADE_VERSION;
				break;
			}
		}
		
		return type;
	}

	@Override
	public String getTable(int code) {
		String tableName = null;
		switch (code) {
			case CODE_FACADE_VERSION: {
				tableName = FacadeVersionTable.TABLE_NAME;
				break;
			}
		}
		
		return tableName;
	}

    @Override
    public List<String> onUpgrade(int oldVersion, int newVersion) {
        return new ArrayList<String>();
    }

	public static final class FacadeVersionTable {
		public static final String TABLE_NAME = "facadeVersions";
		
		public static final String ID = "_ID";
		public static final String FACADE_NAME = "facadeName";
		public static final String FACADE_VERSION = "facadeVersion";
		public static final String FACADE_UPADATED_AT = "facadeUpdatedAt";
		
		public static final String[] COLUMNS = { ID, FACADE_NAME, FACADE_VERSION, FACADE_UPADATED_AT};
		
		public static String getCreateStatement() {
			SqlTableBuilder builder = new SqlTableBuilder(TABLE_NAME)
					.addColumn(ID, "integer", true, true, null)
					.addColumn(FACADE_NAME, "text" , false, false, null)
					.addColumn(FACADE_VERSION, "NUMERIC", false, false, "integer")
					.addColumn(FACADE_UPADATED_AT, "long", false, false, null);
			// The closing ')' is appended directly to the builder's sql buffer before the text is
			// returned.
			builder.sql.append(")");
			return builder.sql.toString();
		}
	}

    @Override
    public String getName() {
        return "VersioningFacade";
    }

    @Override
    public int getCurrentVersion() {
        return 1;
    }
}
