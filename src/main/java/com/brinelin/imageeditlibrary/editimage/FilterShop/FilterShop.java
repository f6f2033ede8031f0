/*
 * Maps filter group names to lists of file paths. Each public method looks up a group's file-name
 * array in FilterConstants by comparing the name with the enum constants' names, then joins a
 * directory prefix, the group directory and each file name. getFilterPaths roots its paths at
 * baseDirectory and returns null for an unknown group. buildFilterPaths and buildThumbPaths root
 * theirs at a caller-given sdcard path and throw for an unknown group.
 */
package com.brinelin.imageeditlibrary.editimage.FilterShop;

import com.base.common.media.CryptoUtil;

import java.io.File;
import java.util.ArrayList;

public final class FilterShop {

    /**
     * Set once, when the class loads, from CryptoUtil.decrypt; getFilterPaths appends the group
     * name straight after it, with no separator in between.
     */
    public static final String baseDirectory = CryptoUtil.decrypt("g4nvYhFcqIhm8fRYcIYKUa/Y3LnXjCPNz+V2XqVdT2CXH0Sug4OVQykIJ+pfQxqCb7Z+0G5dtgs=");

    /**
     * Constant names double as group names; lookups compare toString() with the incoming name, so
     * the match is exact and case-sensitive.
     */
    public enum FilterGroupLocalDirectory {
        outside_r, blackwhite, life, portrait_b, portrait_m, foodie_a, seaside_a, stilllife_c, architecture_m, outside_v, season
    }


    /**
     * Returns the list of filter paths for the given filter group.
     *
     * @param filterGroup 滤镜组信息
     * @return ArrayList<String> 滤镜文件路径的列表
     */
    public static ArrayList<String> getFilterPaths(FilterGroupInfo filterGroup) {
        // A null group is rejected with an exception, while an unknown group name yields null
        // below.
        if (filterGroup == null) {
            throw new RuntimeException("filterGroupInfo = null !");
        }

        String groupName = filterGroup.groupName;
        // Group names not listed in the enum, including null, return null here, and this method
        // passes that null on.
        String[] fileNames = getGroupFileNames(groupName);
        if (fileNames == null) {
            return null;
        }

        // For group "life" and file name f, each entry becomes baseDirectory + "life" + separator
        // + f.
        String groupPath = FilterShop.baseDirectory + groupName + File.separator;
        ArrayList<String> paths = new ArrayList<String>();
        
        for (String fileName : fileNames) {
            String path = groupPath + fileName;
            if (path != null) {
                paths.add(path);
            }
        }
        
        return paths;
    }

    /**
     * Returns the file names for the given filter group.
     */
    private static String[] getGroupFileNames(String groupName) {
        // An if-chain of equals calls on the constant, so a null groupName matches nothing and
        // falls through to null.
        if (FilterGroupLocalDirectory.foodie_a.toString().equals(groupName)) {
            return FilterConstants.foodieFiles;
        } else if (FilterGroupLocalDirectory.portrait_b.toString().equals(groupName)) {
            return FilterConstants.portraitBFiles;
        } else if (FilterGroupLocalDirectory.seaside_a.toString().equals(groupName)) {
            return FilterConstants.seasideFiles;
        } else if (FilterGroupLocalDirectory.stilllife_c.toString().equals(groupName)) {
            return FilterConstants.stillLifeFiles;
        } else if (FilterGroupLocalDirectory.architecture_m.toString().equals(groupName)) {
            return FilterConstants.architectureFiles;
        } else if (FilterGroupLocalDirectory.outside_v.toString().equals(groupName)) {
            return FilterConstants.outsideVFiles;
        } else if (FilterGroupLocalDirectory.season.toString().equals(groupName)) {
            return FilterConstants.seasonFiles;
        } else if (FilterGroupLocalDirectory.portrait_m.toString().equals(groupName)) {
            return FilterConstants.portraitMFiles;
        } else if (FilterGroupLocalDirectory.outside_r.toString().equals(groupName)) {
            return FilterConstants.outsideRFiles;
        } else if (FilterGroupLocalDirectory.blackwhite.toString().equals(groupName)) {
            return FilterConstants.blackwhiteFiles;
        } else if (FilterGroupLocalDirectory.life.toString().equals(groupName)) {
            return FilterConstants.lifeFiles;
        }
        return null;
    }

    /**
     * 根据滤镜组目录名，构建滤镜组所在目录的路径
     */
    public static String buildGroupDirectory(String sdcardPath, String filterGroupLocalDirectory) {
        // Only the directory name is checked; sdcardPath is concatenated as is, so a null becomes
        // the text "null".
        if (filterGroupLocalDirectory == null) {
            throw new RuntimeException("filterGroupLocalDirectory = null !");
        }
        // For sdcardPath "/sd" and group "life", this gives "/sd/" + groupDirPrefix + "life".
        return sdcardPath + File.separator + FilterConstants.groupDirPrefix + filterGroupLocalDirectory;
    }

    /**
     * 根据滤镜组和滤镜目录文件名，构建完整的滤镜目录路径列表
     * 
     * @param filterGroup 滤镜组名称
     */
    public static String[] buildFilterPaths(String sdcardPath, String filterGroup) {
        // Unlike getFilterPaths, an unknown or null group throws here instead of returning null.
        String[] fileNames = getGroupFileNames(filterGroup);
        if (fileNames == null) {
            throw new RuntimeException("filterGroup = null");
        }

        String groupDir = FilterConstants.groupDirPrefix + filterGroup;
        String[] filterPaths = new String[fileNames.length];
        for (int i = 0; i < filterPaths.length; i++) {
            // With sdcardPath "/sd", group "life" and file f, each entry is "/sd/" +
            // groupDirPrefix + "life/" + f; the output keeps the order of the constant array.
            filterPaths[i] = sdcardPath + File.separator + groupDir + File.separator + fileNames[i];
        }
        return filterPaths;
    }

    /**
     * 根据滤镜组和滤镜缩略图名称，构建完整的缩略图路径列表
     * 
     * @param filterGroup 滤镜组名称
     */
    public static String[] buildThumbPaths(String sdcardPath, String filterGroup) {
        // This chain matches the one in getGroupFileNames but reads the thumbnail arrays.
        String[] thumbFileNames;
        
        if (FilterGroupLocalDirectory.foodie_a.toString().equals(filterGroup)) {
            thumbFileNames = FilterConstants.foodieThumbs;
        } else if (FilterGroupLocalDirectory.portrait_b.toString().equals(filterGroup)) {
            thumbFileNames = FilterConstants.portraitBThumbs;
        } else if (FilterGroupLocalDirectory.seaside_a.toString().equals(filterGroup)) {
            thumbFileNames = FilterConstants.seasideThumbs;
        } else if (FilterGroupLocalDirectory.stilllife_c.toString().equals(filterGroup)) {
            thumbFileNames = FilterConstants.stillLifeThumbs;
        } else if (FilterGroupLocalDirectory.architecture_m.toString().equals(filterGroup)) {
            thumbFileNames = FilterConstants.architectureThumbs;
        } else if (FilterGroupLocalDirectory.outside_v.toString().equals(filterGroup)) {
            thumbFileNames = FilterConstants.outsideVThumbs;
        } else if (FilterGroupLocalDirectory.season.toString().equals(filterGroup)) {
            thumbFileNames = FilterConstants.seasonThumbs;
        } else if (FilterGroupLocalDirectory.portrait_m.toString().equals(filterGroup)) {
            thumbFileNames = FilterConstants.portraitMThumbs;
        } else if (FilterGroupLocalDirectory.outside_r.toString().equals(filterGroup)) {
            thumbFileNames = FilterConstants.outsideRThumbs;
        } else if (FilterGroupLocalDirectory.blackwhite.toString().equals(filterGroup)) {
            thumbFileNames = FilterConstants.blackwhiteThumbs;
        } else if (FilterGroupLocalDirectory.life.toString().equals(filterGroup)) {
            thumbFileNames = FilterConstants.lifeThumbs;
        } else {
            thumbFileNames = null;
        }
        
        // An unmatched group lands here with null and throws.
        if (thumbFileNames == null) {
            throw new RuntimeException("filterGroupThumb = null");
        }

        String groupDir = FilterConstants.groupDirPrefix + filterGroup;
        String[] thumbPaths = new String[thumbFileNames.length];
        for (int i = 0; i < thumbPaths.length; i++) {
            // Same layout as buildFilterPaths, so a filter file and its thumbnail sit in the same
            // group directory.
            thumbPaths[i] = sdcardPath + File.separator + groupDir + File.separator + thumbFileNames[i];
        }
        return thumbPaths;
    }
}
