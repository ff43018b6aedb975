/*
 * Fits an NTC thermistor to the Beta model, where Rinf = r0·exp(−B/298.15) and T = B/ln(r/Rinf) −
 * 273.15. CalculateBeta first grid-searches every standard nominal against betas 3000 to 4990 in
 * steps of 10, keeping the pair whose computed temperature is closest to T. If the best error
 * exceeds 1 degree, it sweeps non-standard nominals in 100-ohm steps around the best one. It
 * returns {r0, beta, 1 if a standard nominal was kept, else 0}.
 */
package com.melroto.testmode;

import android.util.Log;

public class Ntc {

    public static int[] r0Array = new int[]{
            5000,
            6800,
            10000,
            15000,
            20000,
            23000,
            25000,
            30000,
            33000,
            40000,
            47000,
            50000,
            68000,
            100000
    };

    // Searches for the nominal resistance and beta that best reproduce temperature T at resistance r.
    public static int[] CalculateBeta(int r, double T) {
        // Starts far above any real error so the first computed delta always replaces it.
        double min = 1E08;
        int mind = 0;
        int minbeta = 0;
        int minr0 = 0;
        int max=5000;
        boolean standard=true;
        for (int i = 0; i < r0Array.length; i++) {
            // Gives 200 candidate betas, from 3000 to 4990.
            for (int beta = 3000; beta < 3000 + 200 * 10; beta += 10) {
                try {
                    double Rinf = CalculateRinf(r0Array[i], beta);
                    double Temp = CalculateTemp(r, Rinf, beta);
                    double delta = Math.abs(Temp - T);
                    if (delta < min) {
                        min = delta;
                        mind = i;
                        minbeta = beta;
                    }
                } catch (Exception ex) {
                    Log.w("TAG", "CalculateBeta: ", ex);
                    // Leaves only the beta loop for the current nominal; the search continues with
                    // the next nominal.
                    break;
                }

            }
        }
        // A best error within 1 degree keeps the standard nominal and skips the finer sweep.
        if (min <= 1) {
            minr0 = r0Array[mind];
        }else{
            standard=false;
            // the nearest nominal stands unless the search below fits better
            minr0 = r0Array[mind];
            // The sweep runs from the previous nominal up to the next one. For example, with mind
            // 3 (15000) it tries 10100, 10200 … 20000; with mind 0 it starts from 5000 and ends at
            // 6800.
            if (mind > 0)
                max=r0Array[mind-1];
            else
                max=5000;
            // above the largest nominal the search ends at that nominal
            while (max < r0Array[Math.min(mind + 1, r0Array.length - 1)]) {
                max += 100;
                for (int beta = 3000; beta < 3000 + 200 * 10; beta += 10) {
                    try {
                        double Rinf = CalculateRinf(max, beta);
                        double Temp = CalculateTemp(r, Rinf, beta);
                        double delta = Math.abs(Temp - T);
                        if (delta < min) {
                            min = delta;
                            minbeta = beta;
                            minr0 = max;
                        }
                    } catch (Exception ex) {
                        Log.e("TAG", "CalculateBeta: ", ex);
                        break;
                    }
                }
            }
        }

        Log.i("NTC","max: "+max);
        Log.i("NTC", minbeta + "," + minr0);
        // Recomputes the temperature for the chosen pair only so it can be logged.
        double Rinf = CalculateRinf(minr0, minbeta);
        double Temp = CalculateTemp(r, Rinf, minbeta);
        Log.i("NTC", Temp+"\r\nstandard="+standard);
        return new int[]{minr0, minbeta,standard?1:0};
    }

    public static double CalculateRinf(int r0, int b) {
        // 298.15 K is 25 °C, the reference temperature at which r0 is the nominal resistance.
        return r0 * Math.exp(-b / 298.15);
    }

    public static double CalculateTemp(int r, double R, int b) {
        // The int r divided by the double R gives floating-point division; the result is converted
        // from kelvin to Celsius.
        double T = b / Math.log(r / R);
        return T - 273.15;
    }
}
