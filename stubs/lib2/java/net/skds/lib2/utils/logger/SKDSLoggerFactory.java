// Stand-in for net.skds.lib2, the maker's own library that no registry serves: written from the launcher's calls.
package net.skds.lib2.utils.logger;

public class SKDSLoggerFactory {

    public static SKDSLogger getLogger(Class<?> owner) {
        return new SKDSLogger(owner.getSimpleName());
    }
}
