// Stand-in for ManasCore's storage holder: an entity whose attached storages can be synced to clients.
package io.github.manasmods.manascore.storage.api;

public interface StorageHolder {
    void manasCore$sync();
}
