package ctrip.business.enumclass;

/**
 * Stand-in for the platform's coordinate system kinds: GD the Chinese map system (AMap), GG the
 * one of the overseas web map.
 */
public enum BasicCoordinateTypeEnum {
    GD, GG
}
