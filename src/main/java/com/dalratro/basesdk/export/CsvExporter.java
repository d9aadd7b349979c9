/*
 * Builds one CSV text of recorded sensor samples for export. It loads the six calibration values
 * through CalibrationDataHolder, writes a 29-column header and a single row that carries only
 * those calibration values, then writes one row per index of the current measurement session's
 * accelerometer and rotation histories. Gravity, linear acceleration and proximity rows are read
 * from lists that start empty, so those columns always hold values from a default DataModel. The
 * whole result is returned as one string and nothing is written out here.
 */
package com.dalratro.basesdk.export;

import android.content.Context;

import com.dalratro.basesdk.managers.CalibrationDataHolder;
import com.dalratro.basesdk.models.BaseDataSession;
import com.dalratro.basesdk.models.DataModel;
import com.dalratro.basesdk.services.BaseSensorService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CsvExporter {

    /**
     * Returns the header, the calibration row and one sample row per index. With no session or
     * empty histories only the first two lines appear. Sample rows fill the 20 sensor columns
     * only, so slow_flag and the columns after it are absent there.
     */
    public static String buildCsv(Context context) {

        StringBuilder csvresult = new StringBuilder();

        CalibrationDataHolder calibrationDataHolder = new CalibrationDataHolder(context);
        // Loading first fills all six fields, so each getter below returns the loaded value
        // instead of doing its own lazy Prefs lookup.
        calibrationDataHolder.loadFromPrefs(context);

        Float xGain = calibrationDataHolder.getXGain();
        Float yGain = calibrationDataHolder.getYGain();
        Float zGain = calibrationDataHolder.getZGain();
        Float xOff = calibrationDataHolder.getXOff();
        Float yOff = calibrationDataHolder.getYOff();
        Float zOff = calibrationDataHolder.getZOff();

        csvresult.append("xAcc,yAcc,zAcc,accTS,xRot,yRot,zRot,rotTS,xGrav,yGrav,zGrav,GravTS,xLinAcc,yLinAcc,zLinAcc,LinAccTS,xProx,yProx,zProx,proxTS,slow_flag,conf_flag,result,xGain,yGain,zGain,xOff,yOff,zOff\n");

        // The leading commas leave the 20 sensor columns empty. Appending a null String writes the
        // text null, so slow_flag, conf_flag and result read null. They are followed by gains x,
        // y, z and offsets x, y, z.
        csvresult.append(",,,,,,,,,,,,,,,,,,,,").append((String) null).append(",").append((String) null).append(",").append((String) null).append(",").append(xGain).append(",").append(yGain).append(",").append(zGain).append(",").append(xOff).append(",").append(yOff).append(",").append(zOff).append("\n");


        // The recording session the sensor services keep holds the accelerometer and rotation
        // histories; it keeps no gravity, proximity or linear acceleration, so those stay empty.
        BaseDataSession session = BaseSensorService.getMeasurementSession();
        List<DataModel> accHistoryModels = session == null ? new ArrayList<DataModel>() : session.getArrAcc();
        List<DataModel> gravHistoryModels = new ArrayList<>();
        List<DataModel> rotHistoryModels = session == null ? new ArrayList<DataModel>() : session.getArrRot();
        List<DataModel> proxHistoryModels = new ArrayList<>();
        List<DataModel> linAccHistoryModels = new ArrayList<>();

        // The row count follows the longer of the two real histories. For example, 120
        // accelerometer entries and 118 rotation entries give 120 rows.
        int size = Math.max(accHistoryModels.size(), rotHistoryModels.size());
        // The models live outside the loop, so a shorter list keeps repeating its last entry: in
        // that example, rows 119 and 120 reuse rotation entry 118. A list with no entries leaves
        // its default DataModel in every row.
        DataModel accModel = new DataModel();
        DataModel rotationModel = new DataModel();
        DataModel gravityModel = new DataModel();
        DataModel proximityModel = new DataModel();
        DataModel linearAccelerationModel = new DataModel();

        for (int i = 0; i < size; i++) {
            if (accHistoryModels.size() > i) {
                accModel = accHistoryModels.get(i);
            }

            if (gravHistoryModels.size() > i) {
                gravityModel = gravHistoryModels.get(i);
            }

            if (rotHistoryModels.size() > i) {
                rotationModel = rotHistoryModels.get(i);
            }

            if (proxHistoryModels.size() > i) {
                proximityModel = proxHistoryModels.get(i);
            }

            if (linAccHistoryModels.size() > i) {
                linearAccelerationModel = linAccHistoryModels.get(i);
            }

            // toPlainString writes the timestamp without an exponent, so large values appear as
            // full digits.
            String accModelTimestamp = new BigDecimal(accModel.getTimestamp()).toPlainString();

            String rotationModelTimestamp = new BigDecimal(rotationModel.getTimestamp()).toPlainString();

            String gravityModelTimestamp = new BigDecimal(gravityModel.getTimestamp()).toPlainString();

            String linearAccelerationModelTimestamp = new BigDecimal(linearAccelerationModel.getTimestamp()).toPlainString();

            String proximityModelTimestamp;
            // Only proximity has its timestamp and x null-checked, and its y and z columns are
            // written as a constant 0.
            if (proximityModel.getTimestamp() == null) {
                proximityModelTimestamp = "0";
            } else {
                proximityModelTimestamp = new BigDecimal(proximityModel.getTimestamp()).toPlainString();
            }

            double proxValueOrZeroIfNull = (proximityModel.x) == null ? 0.0 : proximityModel.x;

            csvresult.append(accModel.getX())
                    .append(",")
                    .append(accModel.getY())
                    .append(",")
                    .append(accModel.getZ())
                    .append(",")
                    .append(accModelTimestamp)
                    .append(",")
                    .append(rotationModel.getX())
                    .append(",")
                    .append(rotationModel.getY())
                    .append(",")
                    .append(rotationModel.getZ())
                    .append(",")
                    .append(rotationModelTimestamp)
                    .append(",")
                    .append(gravityModel.getX().doubleValue())
                    .append(",")
                    .append(gravityModel.getY())
                    .append(",")
                    .append(gravityModel.getZ())
                    .append(",")
                    .append(gravityModelTimestamp)
                    .append(",")
                    .append(linearAccelerationModel.getX())
                    .append(",")
                    .append(linearAccelerationModel.getY())
                    .append(",")
                    .append(linearAccelerationModel.getZ())
                    .append(",")
                    .append(linearAccelerationModelTimestamp)
                    .append(",")
                    .append(proxValueOrZeroIfNull)
                    .append(",")
                    .append(0) // y
                    .append(",")
                    .append(0) // z
                    .append(",")
                    .append(proximityModelTimestamp)
                    .append("\n");
        }

        return csvresult.toString();
    }
}
