package ctrip.business.basicModel;

import java.io.Serializable;

import ctrip.business.enumclass.BasicCoordinateTypeEnum;

/**
 * Stand-in for the platform's coordinate model: latitude and longitude as text, and the system
 * they are given in.
 */
public class BasicCoordinateModel implements Serializable {
    public String latitude = "";
    public String longitude = "";
    public BasicCoordinateTypeEnum coordinateEType = BasicCoordinateTypeEnum.GD;
}
