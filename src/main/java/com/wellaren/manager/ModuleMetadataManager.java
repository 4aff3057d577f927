/*
 * Looks modules up by GUID instead of by id.
 */
package com.wellaren.manager;

import com.wellaren.data.DataManager;
import com.wellaren.data.Module;

/**
 * Module metadata by module GUID; the metadata (IsShowAd) is part of each module in app.json.
 */
public final class ModuleMetadataManager {
	private final DataManager dataManager;

	public ModuleMetadataManager(DataManager dataManager) {
		this.dataManager = dataManager;
	}

	public Module getMetadata(String guid) {
		for (Module module : dataManager.modules) {
			// Guid is required when app.json is read, so it is never null here. A null or unknown
			// guid returns null.
			if (module.Guid.equals(guid)) {
				return module;
			}
		}
		return null;
	}
}
