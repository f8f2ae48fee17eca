package elvezo.apps.jdbc.swing.modules.datamodels;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import elvezo.apps.jdbc.swing.helpers.Helpers;

/**
 * Diese Klasse kapselt die Daten einer Tabelle derart, dass sie wie ein
 * <code>TableModel</code> verwendet werden können.
 */
public class TableDataModel implements TableModel {
    /**
     * Zweidimensionales Array zum Speichern der Daten:
     */
    private Object[][] data=null;

    /**
     * Index der Spalte (plus eins), nach der zuletzt sortiert wurde; negativ,
     * falls absteigend sortiert wurde:
     */
    private int lastSortedIndex=-1;

    /**
     * Array zum Speichern der Spaltenüberschriften:
     */
    private String[] headers=null;

    /**
     * Array mit den zu einem jeden der Spalte dazugehörenden Klassen:
     */
    private Class[] classes=null;

    /**
     * Name der darzustellenden Tabelle:
     */
    private String tableName=null;

    /**
     * Flag zum Anzeigen, daß gerade ein Zugriff auf die Datenbank bzw. das
     * Model erfolgt:
     */
    private boolean executing=false;

    /**
     * Flag zum Anzeigen, daß die Größe des Modells gerade ermittelt wird:
     */
    private boolean assessingSize=false;

    /**
     * Verbindung zum Lesen der Daten in die Tabelle:
     */
    private Connection readConnection=null;

    /**
     * Verbindung zum Schreiben und Löschen von Daten in der Tabelle:
     */
    private Connection writeConnection=null;

    /**
     * Hier werden die SQL-Meldungen gespeichert, die beim Laden der Daten
     * auftraten:
     */
    private String warnings=null;

    /**
     * Die registrierten <code>ChangeListener</code> und
     * <code>TableModelListener</code>:
     */
    private EventListenerList listeners=new EventListenerList();

    /**
     * Beinhaltet die Anzahl der Zeilen, die letztendlich insgesamt von der
     * Datenbank für diese Tabelle gelesen werden müssen:
     */
    private int numberOfRecords=0;

    /**
     * Enthält die Anzahl der schon eingelesenen Datensätze. Diese Zählvariable
     * dient in erster Linie der Anzeige des Ladefortschritts.
     */
    private int numberOfRecordsRead=0;

    /**
     * Erzeugt ein neues Modell für die angegebene Tabelle und startet das
     * Laden der Daten.
     *
     * @param readableConnection
     * @param writableConnection
     * @param tableName
     */
    public TableDataModel(Connection readableConnection,
                          Connection writableConnection,
                          String tableName) {
        super();

        // A null table name is rejected with NullPointerException and an empty one with
        // IllegalArgumentException. The connections are not checked.
        if (tableName==null) {
            throw(new NullPointerException());
        } // if
        if (tableName.equals("")) {
            throw(new IllegalArgumentException());
        } // if

        this.tableName=tableName;
        this.readConnection=readableConnection;
        this.writeConnection=writableConnection;

        // The fields must be set before this call, because the loading thread starts here and
        // reads tableName and readConnection.
        init();
    } // Konstruktor

    /**
     * Hiermit wird die Datenermittlung in einem neuen Thread gestartet.
     */
    public void init() {
        new DataRetriever(this).start();
    } // Methode init()

    /**
     * Liefert <code>true</code> zurück, falls gerade einer (langwierigen)
     * Daten-Aktualisierung vorgenommen wird.
     */
    public boolean isRetrievingData() {
        return(executing);
    } // Methode isRetrievingData()

    /**
     * Liefert <code>true</code> zurück, falls gerade über einen
     * SQL-Befehl die Zeilenanzahl der Tabelle ermittelt wird.
     */
    public boolean isAssessingTableSize() {
        return(assessingSize);
    } // Methode isAssessingTableSize()

    /**
     * Einen <code>ChangeListener</code> am Model registrieren.
     */
    public void addChangeListener(ChangeListener listener) {
        // The new listener is called at once, on the caller's thread, so it picks up the current
        // state.
        listeners.add(ChangeListener.class,listener);
        listener.stateChanged(new ChangeEvent(this));
    } // Methode addChangeListener

    /**
     * Einen registrierten <code>ChangeListener</code> wieder entfernen.
     */
    public void removeChangeListener(ChangeListener listener) {
        listeners.remove(ChangeListener.class,listener);
    } // Methode removeChangeListener

    /**
     * Alle am Model registrierten <code>ChangeListener</code> im
     * Event-Dispatch-Thread über eine Änderung am Model informieren.
     */
    private void fireStateChanged() {
        final ChangeEvent event=new ChangeEvent(this);
        final ChangeListener[] array=listeners.getListeners(ChangeListener.class);

        // On the event dispatch thread listeners run synchronously. From other threads they are
        // queued with the listener array as it was at fire time.
        if (SwingUtilities.isEventDispatchThread()) {
            for (int i=0;i<array.length;i++) {
                array[i].stateChanged(event);
            } // for
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    for (int i=0;i<array.length;i++) {
                        array[i].stateChanged(event);
                    } // for
                } // Methode run()
            }); // SwingUtilities.invokeLater(new Runnable())
        } // if
    } // Methode fireStateChanged()

    /**
     * Einen <code>TableModelListener</code> am Model registrieren. Die
     * Methode <code>tableChanged()</code> wird direkt nach der Registrierung
     * aufgerufen, um dem registrierten <code>TableModelListener</code>
     * mitzuteilen, daß die Tabelle sich geändert hat.
     *
     * @param listener - Der <code>TableModelListener</code>, der
     * registriert werden soll.
     */
    public void addTableModelListener(final TableModelListener listener) {
        listeners.add(TableModelListener.class,listener);

        // Den neuen Listener auf eine Tabellen-Änderung hinweisen, damit er
        // den aktuellen Stand übernimmt.
        listener.tableChanged(new TableModelEvent(this));
    } // Methode addTableModelListener

    /**
     * Einen registrierten <code>TableModelListener</code> wieder entfernen.
     */
    public void removeTableModelListener(TableModelListener listener) {
        listeners.remove(TableModelListener.class,listener);
    } // Methode removeTableModelListener

    /**
     * Alle <code>TableModelListener</code> über eine Änderung am Model
     * informieren.
     */
    private void fireTableChanged(final TableModelEvent event) {
        final TableModelListener[] array=listeners.getListeners(TableModelListener.class);

        if (SwingUtilities.isEventDispatchThread()) {
            for (int i=0;i<array.length;i++) {
                array[i].tableChanged(event);
            } // for
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    for (int i=0;i<array.length;i++) {
                        array[i].tableChanged(event);
                    } // for
                } // Methode run()
            }); // SwingUtilities.invokeLater(new Runnable())
        } // if
    } // Methode fireTableChanged()

    /**
     * Der Komfort halber halten wir eine Methode bereit, mit der man den
     * <code>TableModelListener</code>n mitteilen kann, daß sich die Daten
     * des Modells geändert haben. (Also die ganze Datenstruktur frisch
     * gesetzt wurde.)
     */
    public void fireEntireTableChanged() {
        // JTable treats HEADER_ROW as a structure change and rebuilds its columns, which matters
        // because headers and classes are only filled in while loading.
        fireTableChanged(new TableModelEvent(this,TableModelEvent.HEADER_ROW,Integer.MAX_VALUE,TableModelEvent.ALL_COLUMNS,TableModelEvent.UPDATE));
    } // Methode fireEntireTableChanged()

    private void fireTableRowsChanged(int firstRow,int lastRow) {
        fireTableChanged(new TableModelEvent(this,firstRow,lastRow));
    } // Methode fireTableRowsChanged()

    private void fireTableEndChanged(int firstRow) {
        fireTableChanged(new TableModelEvent(this,firstRow));
    } // Methode fireTableEndChanged()

    private void fireTableColumnChangedInRows(int column,int firstRow,int lastRow) {
        fireTableChanged(new TableModelEvent(this,firstRow,lastRow,column,TableModelEvent.UPDATE));
    } // Methode fireTableColumnChangedInRows()

    /**
     * Liefert den Namen der dargestellten Tabelle.
     */
    public String getTableName() {
        return(tableName);
    } // Methode getTableName()

    /**
     * Liefert evtl. beim Laden der Daten entstandene SQL-Meldungen zurück.
     */
    public String getWarnings() {
        return(warnings);
    } // Methode getWarnings()

    /**
     * Die Zelle im Model auf den als <code>value</code> übergebenen Wert
     * setzen.
     *
     * @param value - Der neue Wert der Tabellenzelle.
     * @param row - Die Zeile der Zelle.
     * @param column - Die Spalte der Zelle.
     */
    public synchronized void setValueAt(Object value,final int row,final int column) {
        // Before loading has set classes, or for a column past its end, no conversion happens and
        // the value goes into the UPDATE as given.
        if ((classes!=null)&&(classes.length>column)) {
            System.out.println("value: "+(value==null?null:value.getClass())+"; target:"+classes[column].getName());
            // Only direct subclasses of Number, such as Integer, Float and Double, pass this test.
            // Columns typed as Number itself (BIGINT, REAL, NUMERIC in getClassForColumn) have
            // Object as superclass, so strings for them are not converted and go to the statement
            // as strings.
            if ((value instanceof String)&&(classes[column].getSuperclass()==Number.class)) {
                value=Helpers.convertToNumber((String)value,classes[column]);
            } // if
            if ((value instanceof String)&&(classes[column]==Date.class)) {
                value=Helpers.convertToDate((String)value,Locale.getDefault());
            } // if

            // Nothing is written for a null value. The cell is only redrawn so the editor shows
            // the stored value again.
            if (value==null) {
                fireTableColumnChangedInRows(column,row,row);
                return;
            } // if
        } // if

        PreparedStatement stmt=null;

        final Connection connection=writeConnection;

        try {
            // While this is set, isCellEditable returns false and doSort does nothing.
            executing=true;

            // The write connection may have been left read-only, so it is switched back first.
            connection.setReadOnly(false);
            connection.setAutoCommit(false);

            ArrayList parameters=new ArrayList();
            ArrayList quoted=new ArrayList();

            StringBuffer sqlString=new StringBuffer(1000);
            sqlString.append("UPDATE ");
            sqlString.append(tableName);
            sqlString.append(" SET ");
            sqlString.append(headers[column]);
            sqlString.append("=?");
            parameters.add(value);
            quoted.add(Boolean.valueOf(getQuotationMarksNeeded(row,column)));

            // Das Feld WHERE in der SQL-Klausel wird bestimmt:
            boolean firstOption=true;

            // Ziel: 10 Suchspruenge einbauen:
            int step=data[row].length/10;
            // This samples about ten columns for the match condition. With 25 columns the step is
            // 2, so columns 0, 2, ..., 24 are used. With fewer than ten columns the division gives
            // 0, which is raised to 1, so every column is used.
            if (step<=0) {
                step=1;
            } // if

            for (int i=0;i<getColumnCount();i+=step) {
                // Null cells are left out because "column = NULL" never matches in SQL. Date cells
                // are also left out of the match condition. If every sampled cell is null or a
                // Date, no WHERE is appended at all.
                if ((data[row][i]==null)||(data[row][i] instanceof Date)) {
                    continue;
                } // if

                if (firstOption) {
                    sqlString.append(" WHERE ");
                } // if
                if (!firstOption) {
                    sqlString.append(" AND ");
                } // if
                firstOption=false;
                sqlString.append(headers[i]);
                sqlString.append("=?");
                parameters.add(data[row][i]);
                quoted.add(Boolean.valueOf(getQuotationMarksNeeded(row,i)));
            } // for

            System.out.println(sqlString.toString());

            stmt=connection.prepareStatement(sqlString.toString());
            bindParameters(stmt,parameters,quoted);
            int updates=stmt.executeUpdate();
            // Exactly one changed row is required; anything else is rolled back. Several identical
            // rows matching the sampled columns, or an UPDATE without WHERE on a table of more
            // than one row, ends up here.
            if (updates!=1) {
                throw(new SQLException("Not exactly one record affected by change!"));
            } // if
            connection.commit();
            stmt.close();
            connection.setAutoCommit(true);

            // The model cell changes only after the commit succeeded. On any failure the old value
            // stays, and the event below redraws it.
            data[row][column]=value;
        } catch (SQLException e) {
            try {
                // A failing rollback is ignored so that the original SQL messages are what gets
                // shown.
                connection.rollback();
            } catch (Exception x) { }

            StringBuffer errors=new StringBuffer(1000);
            do {
                errors.append(e.getMessage());
                errors.append('\n');

                e=e.getNextException();
            } while (e!=null);

            Helpers.showError(new SQLException(errors.toString()));
        } catch (Exception e) {
            Helpers.showError(e);
        } finally {
            try {
                if (stmt!=null) {
                    stmt.close();
                } // if
                // Auto-commit is restored on every path, including after a failed update.
                connection.setAutoCommit(true);
            } catch (Exception ex) { }

            executing=false;
        } // try

        // While listeners run synchronously on this thread, isCellEditable reports false.
        try {
            executing=true;

            fireTableColumnChangedInRows(column,row,row);
        } catch (Throwable t) {
            t.printStackTrace(System.err);
        } finally {
            executing=false;
        } // try
    } // Methode setValueAt(Object,int,int)

    /**
     * Ermittelt, ob der Wert im Modell für SQL-Befehle in Anführungszeichen
     * gesetzt werden muss.
     *
     * @param row - Die Zeile im <code>TableModel</code>.
     * @param column - Die Spalte im <code>TableModel</code>.
     */
    private boolean getQuotationMarksNeeded(int row,int column) {
        // For a null cell the quote decision falls back to the column's class.
        if (data[row][column]==null) {
            return(getQuotationMarksNeeded(classes[column]));
        } // if

        return(getQuotationMarksNeeded(data[row][column]));
    } // Methode getQuotationMarksNeeded(int,int)

    /**
     * Ermittelt für ein gegebenes Objekt, ob für es Anführungszeichen benötigt
     * werden, um es mit der Datenbank auszutauschen.
     *
     * @param object - Das Objekt, dessen Klasse bestimmt werden soll.
     * @return <code>true</code>, falls das Objekt weder ein Wahrheitswert
     *         noch eine Zahl ist, ansonsten <code>false</code>
     */
    private boolean getQuotationMarksNeeded(Object object) {
        // A null object counts as not quoted.
        if (object==null) {
            return(false);
        } // if
        return(getQuotationMarksNeeded(object.getClass()));
    } // Methode getQuotationMarksNeeded(Object)

    /**
     * Ermittelt für eine gegebene Klasse, ob mit ihr assoziierte Zeichenketten,
     * die man beispielsweise in SQL-Befehle einsetzen will, in
     * Anführungszeichen gekapselt werden müssen.
     *
     * @param whatClass - Die zu bestimmende Klasse.
     * @return <code>true</code>, falls die Klasse weder
     *         <code>Boolean</code> noch eine direkte Unterklasse von
     *         <code>Number</code> ist, ansonsten <code>false</code>
     */
    private boolean getQuotationMarksNeeded(Class whatClass) {
        if (whatClass==null) {
            return(false);
        } // if

        // The same direct-superclass rule applies here. Boolean, Integer, Float and Double are
        // bound unquoted. A value or column whose class is Number itself counts as quoted and is
        // bound as a string.
        if ((whatClass==Boolean.class)||(whatClass.getSuperclass()==Number.class)) {
            return(false);
        } // if

        return(true);
    } // Methode getQuotationMarksNeeded(Class)

    /**
     * Setzt die Werte als Parameter des vorbereiteten SQL-Befehls.
     * Werte, die Anführungszeichen benötigen, werden als Zeichenkette
     * übergeben.
     */
    private static void bindParameters(PreparedStatement stmt,ArrayList values,ArrayList quoted)
    throws SQLException {
        for (int i=0;i<values.size();i++) {
            // values and quoted must have the same length and order; entry i of both belongs to
            // parameter i+1.
            Object value=values.get(i);
            if (value==null) {
                // A null value is bound as SQL NULL; its parameter index is 1-based, like all
                // others.
                stmt.setNull(i+1,Types.NULL);
            } else if (value instanceof Date) {
                // Dates are checked before the quote flag, so every Date is bound as a timestamp
                // with its full date and time.
                stmt.setTimestamp(i+1,new Timestamp(((Date)value).getTime()));
            } else if (((Boolean)quoted.get(i)).booleanValue()) {
                stmt.setString(i+1,String.valueOf(value));
            } else {
                stmt.setObject(i+1,value);
            } // if
        } // for
    } // Methode bindParameters(PreparedStatement,ArrayList,ArrayList)

    /**
     * Liefert den Wert der Zelle im Modell, die durch <code>row</code>
     * und <code>column</code> identifiziert wird.
     *
     * @param row - Zeilenindex der Zelle.
     * @param column - Spaltenindex der Zelle.
     * @return Das Objekt der von <code>row</code> und <code>column</code>
     *         spezifizierten Zelle.
     */
    public Object getValueAt(int row,int column) {
        return(data[row][column]);
    } // Methode getValueAt(int,int)

    /**
     * Stellt fest, ob die von <code>row</code> und <code>column</code>
     * spezifizierte Zelle editierbar ist.
     *
     * @param row - Zeilenindex.
     * @param column - Spaltenindex.
     * @return <code>true</code>, falls gerade kein Zugriff auf die Datenbank
     *         erfolgt, ansonsten <code>false</code>
     */
    public boolean isCellEditable(int row,int column) {
        // Cells are read-only while any database access or sort is running.
        return(!executing);
    } // Methode isCellEditable(int,int)

    /**
     * Bestimmt, wie viele Zeilen im Modell enthalten sind.
     *
     * @return Die Anzahl der Zeilen im Modell.
     * @see #getColumnCount
     */
    public int getRowCount() {
        if (data==null) {
            return(0);
        } else {
            return(data.length);
        } // if
    } // Methode getRowCount()

    /**
     * Bestimmt, wie viele Spalten im Modell enthalten sind.
     *
     * @return Die Anzahl der Spalten im Modell.
     * @see #getRowCount
     */
    public int getColumnCount() {
        if (headers==null) {
            return(0);
        } else {
            return(headers.length);
        } // if
    } // Methode getColumnCount()

    /**
     * Gibt den Namen der von <code>column</code> spezifizierten Spalte
     * im Modell zurück.
     *
     * @param column - Der Spaltenindex.
     * @return Der Spaltenname als String.
     */
    public String getColumnName(int column) {
        // A missing or out-of-range column gives null instead of an exception.
        if ((headers==null)||(headers.length<=column)) {
            return(null);
        } // if
        return(headers[column]);
    } // Methode getColumnName()

    /**
     * Liefert alle Spaltennamen zurück.
     */
    public String[] getColumnNames() {
        return(headers);
    } // Methode getColumnNames()

    /**
     * Bestimmt die <code>Class</code> der von <code>column</code>
     * angegebenen Zelle.
     *
     * @param column - Der Spaltenindex.
     * @return Die Klasse, die zu der mit <code>column</code> spezifierten
     * Spalte gehört.
     */
    public Class getColumnClass(int column) {
        return(classes[column]);
    } // Methode getColumnClass()

    /**
     * Liefert alle Spaltenklassen zurück.
     */
    public Class[] getColumnClasses() {
        return(classes);
    } // Methode getColumnClasses()

    /**
     * Holt alle Daten aus der Datenbank.
     */
    private synchronized void retrieveTableData() {
        // Warnings and the read count from an earlier load are dropped before each new load.
        warnings=null;
        numberOfRecordsRead=0;
        executing=true;

        fireStateChanged();

        Statement stmt=null;
        ResultSet rs=null;

        final Connection connection=readConnection;

        // Während des Lesens darf kein anderer Thread die Verbindung benutzen:
        synchronized (connection) {
            try {
                assessingSize=true;
                fireStateChanged();

                // numberOfRecords und assessingSize setzen:
                connection.setAutoCommit(true);

                stmt=connection.createStatement();

                // DB-Einträge ermitteln:
                rs=stmt.executeQuery("select count(*) from "+tableName);

                // An empty count result leaves numberOfRecords at its previous value.
                if (rs.next()) {
                    numberOfRecords=rs.getInt(1);
                } // if

                rs.close();

                // Faktor zum Interpolieren des Ladefortschritts:
                int interval=numberOfRecords/10;
                if (interval<1) {
                    interval=1;
                } // if

                assessingSize=false;
                fireStateChanged();

                rs=stmt.executeQuery("select * from "+tableName);

                ResultSetMetaData meta=rs.getMetaData();

                int size=meta.getColumnCount();

                headers=new String[size];
                for (int i=1;i<=size;i++) {
                    headers[i-1]=meta.getColumnName(i);
                } // for

                classes=new Class[size];
                for (int i=1;i<=size;i++) {
                    classes[i-1]=getClassForColumn(meta.getColumnType(i));
                } // for

                ArrayList array=new ArrayList(1000);

                Object[] record;

                while (rs.next()) {
                    record=new Object[size];

                    for(int i=1;i<=size;i++) {
                        record[i-1]=rs.getObject(i);
                    } // for

                    array.add(record);

                    numberOfRecordsRead++;

                    if ((numberOfRecordsRead%interval)==0) {
                        fireStateChanged();
                        // data is assigned only after this loop. Until then getRowCount reports
                        // the previous content, and these events mainly refresh the progress
                        // state. Example: 1000 records give an interval of 100, so an event is
                        // sent every 100 rows.
                        fireTableRowsChanged(numberOfRecordsRead-interval,numberOfRecordsRead);
                    } // if
                } // while

                Object[] temp=array.toArray();
                // toArray yields an Object[] whose elements are the row arrays. They are copied
                // into a correctly typed Object[][].
                data=new Object[temp.length][];
                System.arraycopy(temp,0,data,0,data.length);

                rs.close();
                stmt.close();

                rs=null;
                stmt=null;
            } catch (Exception e) {
                Helpers.showError(e);
                if (e instanceof SQLException) {
                    StringBuffer buffer=new StringBuffer(1000);
                    do {
                        buffer.append(e.getMessage());
                        e=((SQLException)e).getNextException();
                    } while (e!=null);
                    // The messages of the whole SQLException chain are joined without separators.
                    warnings=buffer.toString();
                } // if
            } finally {
                try {
                    if (rs!=null) {
                        rs.close();
                    } // if
                    if (stmt!=null) {
                        stmt.close();
                    } // if
                } catch (Exception e) { }

                // Listeners are always notified, even after an error, and executing is cleared
                // only after that.
                fireEntireTableChanged();
                fireStateChanged();
                executing=false;
            } // try
        } // synchronized
    } // Methode retrieveTableData()

    /**
     * <p>Löscht die Datenzeilen mit den angegebenen <code>lineIndices</code>
     * Indizes aus der Datenbank.</p>
     *
     * @param lineIndices - Die angegebenen Zeilenindizes.
     */
    public synchronized void deleteLines(int[] lineIndices) {
        if ((lineIndices==null)||(lineIndices.length==0)) {
            return;
        } // if

        // The same sampling of about ten columns as in setValueAt chooses which cells form the
        // match condition.
        int step=headers.length/10;
        if (step<=0) {
            step=1;
        } // if

        StringBuffer sql=null;
        String sqlErrors;
        StringBuffer exceptions=new StringBuffer(1000);
        boolean conditionSet=false;
        final Connection connection=writeConnection;
        PreparedStatement stmt=null;

        try {
            connection.setReadOnly(false);
            // Each DELETE is run and committed separately, so rows already deleted stay deleted
            // when a later one fails, and one that hits more than one row is rolled back.
            connection.setAutoCommit(false);
        } catch (Exception e) {
            Helpers.showError(e);
            fireEntireTableChanged();
            return;
        } // try

        for (int i=0;i<lineIndices.length;i++) {
            sql=new StringBuffer(300);
            sql.append("DELETE ");
            sql.append(" FROM ");
            sql.append(tableName);

            ArrayList parameters=new ArrayList();
            ArrayList quoted=new ArrayList();

            conditionSet=false;
            for (int j=0;j<data[lineIndices[i]].length;j+=step) {
                if ((data[lineIndices[i]][j]!=null)&&(!(data[lineIndices[i]][j] instanceof Date))) {
                    if (conditionSet) {
                        sql.append(" AND");
                    } // if

                    if (!conditionSet) {
                        sql.append(" WHERE");
                    } // if
                    conditionSet=true;

                    sql.append(" ");
                    sql.append(headers[j]);
                    sql.append("=?");

                    parameters.add(data[lineIndices[i]][j]);
                    quoted.add(Boolean.valueOf(getQuotationMarksNeeded(lineIndices[i],j)));
                } // if
            } // for

            System.out.println(sql);

            // The write connection is locked per statement, so other code synchronizing on it
            // waits only for a single DELETE.
            synchronized (connection) {
                try {
                    stmt=connection.prepareStatement(sql.toString());
                    bindParameters(stmt,parameters,quoted);

                    // execute returns true only when the statement produced a result set, which a
                    // DELETE is not expected to do.
                    if (stmt.execute()) {
                        throw new SQLException("Unexpectly received a record set from the database!");
                    } // if

                    int updated=stmt.getUpdateCount();
                    // Zero affected rows is accepted, and the row is still removed from the model.
                    // Only more than one affected row is rolled back.
                    if (updated>1) {
                        throw new SQLException("More than one record affected by a command intended to affect just one record!");
                    } // if

                    connection.commit();

                    // Rows are only marked as null here, so the later indices in lineIndices still
                    // point at the same rows. They are compacted after the loop.
                    data[lineIndices[i]]=null;
                } catch (SQLException e) {
                    try {
                        connection.rollback();
                    } catch (Exception x) { }

                    // Messages are collected per failed row and shown together after the loop.
                    // Failed rows stay in the model.
                    do {
                        exceptions.append(e.getMessage());
                        exceptions.append('\n');

                        e=e.getNextException();
                    } while (e!=null);
                } finally {
                    try {
                        if (stmt!=null) {
                            stmt.close();
                        } // if
                    } catch (Exception e) { }
                    stmt=null;
                } // try
            } // synchronized(connection)
        } // for

        try {
            connection.setAutoCommit(true);
        } catch (Exception e) { }

        // Von den auf null gesetzeten Werten befreien:
        Object[][] temp=new Object[data.length][];
        int nulls=0;
        int tempIndex=0;

        // Example: 5 rows with rows 1 and 3 deleted gives nulls=2 and a new array of 3 rows, in
        // the original order.
        synchronized (data) {
            for (int i=0;i<data.length;i++) {
                if (data[i]!=null) {
                    temp[tempIndex]=data[i];
                    tempIndex++;
                } else {
                    nulls++;
                } // if
            } // for

            data=new Object[data.length-nulls][];
            System.arraycopy(temp,0,data,0,data.length);
        } // synchronized (data)

        sqlErrors=exceptions.toString();
        if (sqlErrors.length()>0) {
            JOptionPane.showMessageDialog(Helpers.getTopLevelContainer(),
                                          sqlErrors,
                                          "Fehler",
                                          JOptionPane.WARNING_MESSAGE);
        } // if

        // The whole table is reported as changed, because row positions shift after compaction.
        fireEntireTableChanged();
    } // Methode deleteLines(int[])

    /**
     * Fügt eine neue Zeile in die Datenbank und das Zwischenmodell ein.
     * Wichtig ist dabei, daß dieses als Parameter übergebene Array das
     * gleiche Format hat, wie die ohnehin schon von den angezeigten
     * Tabellen geladenen Datensätze. Aus diesem Array wird ein SQL-String
     * generiert, indem man für jedes Feld dessen <code>toString()</code>-
     * Methode aufruft.
     *
     * @param lineData - Die neue Datenzeile.
     * @throws SQLException Beim Ausführen des SQL-Befehls ist ein Fehler
     *         aufgetreten.
     */
    public void insertLine(Object[] lineData)
    throws SQLException {
        if (lineData==null) {
            return;
        } // if

        if (headers==null) {
            return;
        } // if

        // The row must have exactly one entry per column, in header order.
        if (lineData.length!=headers.length) {
            throw(new IllegalArgumentException("Data does not fit into model!"));
        } // if

        // Passenden String zum Erzeugen der Zeile bilden...
        StringBuffer buffer=new StringBuffer(1000);

        buffer.append("INSERT INTO ");
        buffer.append(tableName);
        buffer.append(" (");

        boolean first=true;

        for (int i=0;i<headers.length;i++) {
            // Null fields are left out of both the column list and the VALUES list, so the
            // database fills those columns itself. Both loops skip the same indices, which keeps
            // names and placeholders aligned.
            if (lineData[i]==null) {
                continue;
            } // if

            if (!first) {
                buffer.append(",");
            } else {
                first=false;
            } // if

            buffer.append(headers[i]);
        } // for

        buffer.append(") VALUES (");

        first=true;

        ArrayList parameters=new ArrayList();
        ArrayList quoted=new ArrayList();

        for (int i=0;i<lineData.length;i++) {
            if (lineData[i]==null) {
                continue;
            } // if
            if (!first) {
                buffer.append(",");
            } else {
                first=false;
            } // if

            buffer.append("?");
            parameters.add(lineData[i]);
            quoted.add(Boolean.valueOf(getQuotationMarksNeeded(lineData[i])));
        } // for

        buffer.append(")");

        System.out.println(buffer);

        // Tabelle in der Datenbank manipulieren...
        SQLException e=null;
        final Connection connection=writeConnection;
        connection.setAutoCommit(false);

        PreparedStatement stmt=null;

        try {
            stmt=connection.prepareStatement(buffer.toString());
            bindParameters(stmt,parameters,quoted);

            int updated=stmt.executeUpdate();
            if (updated!=1) {
                throw(new SQLException("Not exactly one record affected by change!"));
            } // if

            connection.commit();
        } catch (SQLException sqle) {
            e=sqle;
            connection.rollback();
        } finally {
            if (stmt!=null) {
                stmt.close();
            } // if
            connection.setAutoCommit(true);
        } // try

        // The exception is rethrown only after auto-commit was restored. The model stays unchanged
        // in that case.
        if (e!=null) {
            throw(e);
        } // if

        // Modell aktualisieren...
        Object[][] temp=data;
        // The new row is appended at the end, whatever sort order is in effect. The array passed
        // in is stored directly as the row.
        data=new Object[data.length+1][];
        System.arraycopy(temp,0,data,0,temp.length);

        int insertIndex=data.length-1;
        data[insertIndex]=lineData;

        // Only the appended row is reported, as an INSERT over all columns.
        fireTableChanged(new TableModelEvent(this,insertIndex,insertIndex,TableModelEvent.ALL_COLUMNS,TableModelEvent.INSERT));
    } // Methode insertLine(Object[])

    /**
     * Liefert die Anzahl der Datensätze (in der Datenbank-)Tabelle.
     */
    public int getNumberOfRecords() {
        return(numberOfRecords);
    } // Methode getNumberOfRecords()

    /**
     * Liefert die Anzahl der bisher vom Model bereits gelesenen Datensätze.
     */
    public int getNumberOfRecordsRead() {
        return(numberOfRecordsRead);
    } // Methode getNumberOfRecordsRead()

    /**
     * Startet die Sortierung nach der von <code>columnName</code>
     * angegebenen Spalte in einem neuen Thread.
     *
     * @param columnName - Der Spaltenname, nach dem sortiert werden soll.
     */
    public void doSort(String columnName) {
        // A sort request is ignored while a load, update or sort is running.
        if (!executing) {
            new TableSorter(this,columnName);
        }
    } // Methode doSort(String)

    /**
     * Bestimmt die Klasse auf Grund eines SQL-Datentypen.
     *
     * @param type - Der SQL-Datentyp aus <code>java.sql.Types</code>.
     */
    private static Class getClassForColumn(int type) {
        switch(type) {
            case Types.CHAR: {
                return(String.class);
            } // case CHAR

            case Types.LONGVARCHAR: {
                return(String.class);
            } // case LONGVARCHAR

            case Types.TIME: {
                return(Date.class);
            } // case TIME

            case Types.DATE: {
                return(Date.class);
            } // case DATE

            case Types.TIMESTAMP: {
                return(Date.class);
            } // case TIMESTAMP

            case Types.BIT: {
                return(Boolean.class);
            } // case BIT

            case Types.TINYINT: {
                return(Integer.class);
            } // case TINYINT

            case Types.SMALLINT: {
                return(Integer.class);
            } // case SMALLINT

            case Types.INTEGER: {
                return(Integer.class);
            } // case INTEGER

            // BIGINT, REAL and NUMERIC map to Number itself. That class is quoted by
            // getQuotationMarksNeeded and skipped by the string conversion in setValueAt.
            case Types.BIGINT: {
                return(Number.class);
            } // case BIGINT

            case Types.REAL: {
                return(Number.class);
            } // case REAL

            case Types.FLOAT: {
                return(Float.class);
            } // case FLOAT

            case Types.DOUBLE: {
                return(Double.class);
            } // case DOUBLE

            // DECIMAL columns are treated as Double.
            case Types.DECIMAL: {
                return(Double.class);
            } // case DECIMAL

            case Types.NUMERIC: {
                return(Number.class);
            } // case NUMERIC

            // Every type not listed here, VARCHAR included, is treated as String.
            default: {
                return(String.class);
            } // default
        } // switch
    } // Methode getClassForColumn(int)

    /**
     * Liefert einen String zurück, der sich dazu eignet, in SQL-Befehle
     * eingebunden zu werden.
     */
    private static String getSQLDate(Date date) {
        StringBuffer buffer=new StringBuffer(30);
        // The format is fixed to Locale.US, so the output does not depend on the default locale.
        DateFormat formatter=DateFormat.getDateInstance(DateFormat.SHORT,Locale.US);
        buffer.append(formatter.format(date));
        return(buffer.toString());
    } // Methode getSQLDate(Date)

    /**
     * Dies ist ein Thread, dessen einzige Aufgabe es ist, die Datensätze
     * der aktuellen Tabelle zu sortieren.
     */
    private static class TableSorter
    extends Thread {
        private String headerValue;
        private int columnIndex;
        private final TableDataModel model;

        TableSorter(TableDataModel model,String headerValue) {
            this.model=model;
            this.headerValue=null;
            columnIndex=-1;

            // With a null column name no thread is started at all.
            if (headerValue==null) {
                System.out.println("headerValue==null");
                return;
            } // if

            this.headerValue=headerValue;

            // The sorter is not a daemon, so a running sort keeps the JVM alive until it ends.
            setPriority(MAX_PRIORITY);
            setDaemon(false);
            start();
        } // TableSorter.Konstruktor

        public void run() {
            model.executing=true;
            model.fireStateChanged();

            columnIndex=getColumnIndex();

            if (columnIndex<0) {
                System.out.println("columnIndex<0");
                model.executing=false;
                model.fireStateChanged();
                return;
            } // if

            Object[] values=new Object[model.data.length];
            for (int i=0;i<values.length;i++) {
                values[i]=model.data[i][columnIndex];
            } // for

            if ((values==null)||(values.length==0)) {
                System.out.println("values==null||values.length==0");
                model.executing=false;
                model.fireStateChanged();
                return;
            } // if

            int[] indices=null;

            // The sort is reversed only when this same column was last sorted ascending.
            // lastSortedIndex holds column+1, positive for ascending and negative for reversed.
            // Example for column 2: the first sort stores 3, the second sort of that column
            // reverses and stores -3, and a third sort compares -3 with 3 and goes ascending
            // again.
            boolean reverse=model.lastSortedIndex==(columnIndex+1);

            // The sort kind is chosen from the first value only. A null first value falls through
            // to sortObjects.
            if (values[0] instanceof Number) {
                Number[] numbers=new Number[values.length];
                System.arraycopy(values,0,numbers,0,values.length);
                indices=ArraySorter.sortNumbers(numbers);
            } else if (values[0] instanceof Date) {
                Date[] dates=new Date[values.length];
                System.arraycopy(values,0,dates,0,values.length);
                indices=ArraySorter.sortDates(dates);
            } else if (values[0] instanceof String) {
                String[] strings=new String[values.length];
                System.arraycopy(values,0,strings,0,values.length);
                indices=ArraySorter.sortStrings(strings);
            } else {
                indices=ArraySorter.sortObjects(values);
            } // if

            // Neue Sortierfolge ermitteln und dem Model zuordnen...
            if (indices!=null) {
                if (reverse) {
                    indices=ArraySorter.invert(indices);
                } // if
                establishNewOrder(indices);
            } // if

            // Aktuelle Spalte als letzte sortierte Spalte merken...
            model.lastSortedIndex=0;
            if (reverse) {
                model.lastSortedIndex-=(columnIndex+1);
            } else {
                model.lastSortedIndex+=(columnIndex+1);
            } // if

            model.executing=false;
            model.fireStateChanged();
        } // Thread.run()

        /**
         * Ermittelt den Index der Spalte, in deren Header <code>headerValue
         * </code> steht.
         */
        private int getColumnIndex() {
            int index=-1;

            for (int i=0;i<model.headers.length;i++) {
                if (model.headers[i].equals(headerValue)) {
                    index=i;
                    break;
                } // if
            } // for

            return(index);
        } // Methode getColumnIndex()

        /**
         * Wendet die Änderungen auf das Model an.
         */
        private void establishNewOrder(int[] indices) {
            // The lock is taken on the old array object, which is replaced at the end.
            synchronized (model.data) {
                Object[][] values=new Object[model.data.length][];

                for (int i=0;i<model.data.length;i++) {
                    // indices[i] is the old position of the row that moves to position i.
                    values[i]=model.data[indices[i]];
                } // for

                model.data=values;
            } // synchronized (model.data)

            // All rows are reported as changed, since any of them may have moved.
            model.fireTableRowsChanged(0,model.data.length-1);
        } // Methode establishNewOrder(int[])
    } // Klasse TableSorter

    /**
     * Dieser Thread lädt den Inhalt der Tabelle aus der Datenbank.
     */
    private static class DataRetriever
    extends Thread {
        private final TableDataModel model;

        DataRetriever(TableDataModel model) {
            this.model=model;

            // The thread name carries the table name so threads for different tables can be told
            // apart.
            setName("Data Retriever for table "+model.tableName);
            setPriority(3);
            // As a daemon thread the loader does not keep the JVM alive on exit.
            setDaemon(true);
        } // DataRetriever.Konstruktor

        public void run() {
            model.retrieveTableData();
        } // Thread.run()
    } // Klasse DataRetriever
} // Klasse TableDataModel
