package elvezo.apps.jdbc.swing.modules.datamodels;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

/**
 * Diese Klasse ermittelt die Sortierfolge von Spaltenwerten. Jede Methode
 * liefert ein Array <code>indices</code>, in dem <code>indices[i]</code> die
 * alte Position des Wertes ist, der an die Position i rückt. Sortiert wird
 * aufsteigend und stabil, leere Zellen (<code>null</code>) zuerst.
 */
public class ArraySorter {
    /**
     * Vergleicht zwei Werte: Zahlen nach ihrem Wert, Datumsangaben nach ihrer
     * Zeit, Zeichenketten mit <code>compareTo</code>, alles andere über
     * <code>toString()</code>; <code>null</code> steht vor allem anderen.
     */
    private static final Comparator VALUES=new Comparator() {
        public int compare(Object a,Object b) {
            if ((a==null)||(b==null)) {
                return((a==null?0:1)-(b==null?0:1));
            } // if
            if ((a instanceof Number)&&(b instanceof Number)) {
                if ((a.getClass()==b.getClass())&&(a instanceof Comparable)) {
                    return(((Comparable)a).compareTo(b));
                } // if
                return(Double.compare(((Number)a).doubleValue(),((Number)b).doubleValue()));
            } // if
            if ((a instanceof Date)&&(b instanceof Date)) {
                return(Long.compare(((Date)a).getTime(),((Date)b).getTime()));
            } // if
            if ((a instanceof String)&&(b instanceof String)) {
                return(((String)a).compareTo((String)b));
            } // if
            return(a.toString().compareTo(b.toString()));
        } // Methode compare(Object,Object)
    }; // Comparator VALUES

    public static int[] sortNumbers(Number[] values) {
        return(sort(values));
    } // Methode sortNumbers(Number[])

    public static int[] sortDates(Date[] values) {
        return(sort(values));
    } // Methode sortDates(Date[])

    public static int[] sortStrings(String[] values) {
        return(sort(values));
    } // Methode sortStrings(String[])

    public static int[] sortObjects(Object[] values) {
        return(sort(values));
    } // Methode sortObjects(Object[])

    /**
     * Kehrt die Sortierfolge um, für die absteigende Sortierung.
     */
    public static int[] invert(int[] indices) {
        int[] inverted=new int[indices.length];
        for (int i=0;i<indices.length;i++) {
            inverted[i]=indices[indices.length-1-i];
        } // for
        return(inverted);
    } // Methode invert(int[])

    private static int[] sort(final Object[] values) {
        Integer[] order=new Integer[values.length];
        for (int i=0;i<order.length;i++) {
            order[i]=Integer.valueOf(i);
        } // for

        // Arrays.sort ist für Objekte stabil, gleiche Werte behalten ihre Reihenfolge.
        Arrays.sort(order,new Comparator() {
            public int compare(Object a,Object b) {
                return(VALUES.compare(values[((Integer)a).intValue()],values[((Integer)b).intValue()]));
            } // Methode compare(Object,Object)
        });

        int[] indices=new int[order.length];
        for (int i=0;i<order.length;i++) {
            indices[i]=order[i].intValue();
        } // for
        return(indices);
    } // Methode sort(Object[])
} // Klasse ArraySorter
