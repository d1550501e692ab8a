// Stand-in for net.skds.lib2, the maker's own library that no registry serves: written from the launcher's calls.
package net.skds.lib2.utils;

public interface DirtyAble {
    boolean isDirty();

    void markDirty();

    void unmarkDirty();
}
