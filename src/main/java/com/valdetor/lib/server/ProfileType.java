/*
 * Defines two profile kinds whose lowercase names, "normal" and "vip", serve as keys for
 * VpnProfile instances, cache file names and the stored protocol preference.
 */
package com.valdetor.lib.server;

/**
 * ❇️ 代理类型
 */
public enum ProfileType{
    // ❇️ 普通
    PROFILE_NORMAL(0),
    // ❇️ VIP
    PROFILE_VIP(1);

    int value;

    ProfileType(final int typeValue){
        value = typeValue;
    }

    @Override
    public String toString(){
        String typeStr;
        final int _value = value;
        // Any value other than 0 or 1 falls back to the constant's declared name.
        switch (_value){
            case 0:
                typeStr = "normal";
                break;
            case 1:
                typeStr = "vip";
                break;
            default:
                typeStr = super.toString();
                break;
        }
        return typeStr;
    }

    /**
     * ❇️ 从类型名称获取类型对象
     *
     * @param name String
     * @return ProfileType?
     */
    public static ProfileType fromName(final String name){
        // Matching ignores case, so "VIP" gives PROFILE_VIP. Any other name gives null, and a null
        // name throws NullPointerException.
        if (name.equalsIgnoreCase("normal")){
            return PROFILE_NORMAL;
        } else{
            if (name.equalsIgnoreCase("vip")){
                return PROFILE_VIP;
            } else{
                return null;
            }
        }
    }

}
