/*
 * Writes a table of rows to a single-sheet .xlsx file with a black header row, typed cells (date,
 * file hyperlink, formula or text) and row or cell highlight styles chosen by regular expressions.
 * A caller sets the document properties and header with the setters and registers patterns with
 * addHighlightRegex, then calls outputWorkbook. outputWorkbook builds a fresh style map for the
 * new workbook and fills the header and data rows. For each cell it calls createCell for the value
 * and getCellStyle for the look. getCellStyle joins the names of matching patterns with a position
 * suffix and looks the result up in the style map.
 */
package tool;

import java.awt.Color;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.poi.POIXMLDocument;
import org.apache.poi.POIXMLProperties;
import org.apache.poi.common.usermodel.HyperlinkType;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.FontUnderline;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Hyperlink;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.RichTextString;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Holds configuration between calls, so the setters, setHeaderRow and addHighlightRegex must all
 * run before outputWorkbook for their values to appear in the file.
 */
public class XlsxConverter {
    private String author;
    private String title;
    private String description;
    private String keywords;
    /**
     * Keyed by the column whose value the patterns test; each list keeps the order in which
     * patterns were added, and that order decides how matched names are joined in getCellStyle.
     */
    private Map<Integer, List<PatternStyle>> highlightPatternMap = new HashMap<Integer, List<PatternStyle>>();
    /**
     * Replaced on every outputWorkbook call, because cell styles belong to one workbook and cannot
     * be reused in the next.
     */
    private Map<String, CellStyle> styleRes;
    
    /**
     * These values match keys in styleRes, so passing one as the style argument of
     * addHighlightRegex selects an existing style family.
     */
    public static String WARNING_STYLE = "warning";
    public static String ERROR_STYLE = "error";
    public static String HIGHLIGHT_STYLE = "highlight";
    public static String HYPERLINK_STYLE = "hyperlink";
    
    /**
     * Must be set before outputWorkbook; its size fixes the header width and the autofilter's last
     * column.
     */
    private List<String> headerRowData;
    
    private void addCellComment(CreationHelper createHelper, Sheet sheet, Row row, Cell cell) {
        // The comment box spans one column and three rows, starting at the cell's own column and
        // row.
        Drawing drawing = sheet.createDrawingPatriarch();
        ClientAnchor anchor = createHelper.createClientAnchor();
        anchor.setCol1(cell.getColumnIndex()); //注释框起点位置的列索引 
        anchor.setCol2(cell.getColumnIndex()+1); //注释框终点位置的列索引 
        anchor.setRow1(row.getRowNum()); //注释框起点位置的行索引 
        anchor.setRow2(row.getRowNum()+3); //注释框终点位置的行索引 
        // get the Comment object describing the size and location 
        Comment comment = drawing.createCellComment(anchor);
        // set content 
        RichTextString str = createHelper.createRichTextString("Hello, World!");
        comment.setString(str);
        comment.setAuthor("Apache POI"); //注释者 
        cell.setCellComment(comment); //注释所属单元格 
    }
    
    public void setAuthor(String author){
        this.author = author;
    }

    public void setTitle(String title){
        this.title = title;
    }

    public void setDescription(String description){
        this.description = description;
    }

    public void setKeywords(String keywords){
        this.keywords = keywords;
    }
    
    private void updateWorkbook(Workbook wb) {
        // The cast relies on the workbook being an OOXML document; outputWorkbook always passes an
        // XSSFWorkbook.
        POIXMLProperties xmlProps = ((POIXMLDocument)wb).getProperties();
        POIXMLProperties.CoreProperties coreProps = xmlProps.getCoreProperties();
        
        // Fields never set are written as null.
        coreProps.setCreator(author);
        coreProps.setTitle(title);
        coreProps.setDescription(description);
        coreProps.setKeywords(keywords);
    }

    private Map<String, CellStyle> initializeStyleRes(XSSFWorkbook wb) {
        // Every key stored here is a name that getCellStyle builds as pattern name plus "left",
        // "right", "date" or nothing. Renaming a key silently drops cells back to the plain
        // styles.
        Map<String, CellStyle> styleRes = new HashMap<String, CellStyle>();
        
        // White text is used only by the header, on its black fill.
        Font headerFont = wb.createFont();
        headerFont.setFontName("Arial");
        headerFont.setFontHeightInPoints((short) 10);
        headerFont.setColor(IndexedColors.WHITE.getIndex());
        
        Font valueFont = wb.createFont();
        valueFont.setFontName("Arial");
        valueFont.setFontHeightInPoints((short) 10);
        valueFont.setColor(IndexedColors.BLACK.getIndex());

        // Create Normal Cell Style
        XSSFCellStyle normalCellStyle = wb.createCellStyle();;
        // Base style for body cells: thin top and bottom borders on a light grey solid fill. Most
        // other styles clone it.
        normalCellStyle.setBorderBottom(BorderStyle.THIN);
        normalCellStyle.setBorderTop(BorderStyle.THIN);
        normalCellStyle.setFont(valueFont);
        normalCellStyle.setFillForegroundColor(new XSSFColor(new Color(242, 242, 242)));
        normalCellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        styleRes.put("cell", normalCellStyle);
        
        // Create cell left Style
        XSSFCellStyle normalCellLeftStyle = wb.createCellStyle();
        // Cloning copies the base fill and font. The left variant adds only a left border, so
        // column 0 closes the grid on the left.
        normalCellLeftStyle.cloneStyleFrom(normalCellStyle);
        normalCellLeftStyle.setBorderBottom(BorderStyle.THIN);
        normalCellLeftStyle.setBorderTop(BorderStyle.THIN);
        normalCellLeftStyle.setBorderLeft(BorderStyle.THIN);
        normalCellLeftStyle.setFont(valueFont);
        styleRes.put("cellleft", normalCellLeftStyle);
        
        // Create cell right Style
        XSSFCellStyle normalCellRightStyle = wb.createCellStyle();
        normalCellRightStyle.cloneStyleFrom(normalCellStyle);
        normalCellRightStyle.setBorderBottom(BorderStyle.THIN);
        normalCellRightStyle.setBorderTop(BorderStyle.THIN);
        normalCellRightStyle.setBorderRight(BorderStyle.THIN);
        normalCellRightStyle.setFont(valueFont);
        styleRes.put("cellright", normalCellRightStyle);
        
        // Create Error Style
        XSSFCellStyle errorStyle = wb.createCellStyle();
        // Same as the base cell but with a red fill; the warning style below uses an orange fill
        // instead.
        errorStyle.cloneStyleFrom(normalCellStyle);
        errorStyle.setFillForegroundColor(new XSSFColor(new Color(255, 124, 128)));
        errorStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        styleRes.put("error", errorStyle);
        
        // Create Warning Style
        XSSFCellStyle warningStyle = wb.createCellStyle();
        warningStyle.cloneStyleFrom(normalCellStyle);
        warningStyle.setFillForegroundColor(new XSSFColor(new Color(255, 192, 0)));
        warningStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        styleRes.put("warning", warningStyle);
        
        // Create errorg Style
        XSSFCellStyle errorthisStyle = wb.createCellStyle();
        // The "g" variants are picked by PatternStyle.getName when a whole-row pattern matches on
        // its own test column. They keep the red or orange fill but switch the font colour, so the
        // matched cell stands out within the highlighted row.
        errorthisStyle.cloneStyleFrom(errorStyle);
        XSSFFont errorthisFont = wb.createFont();
        errorthisFont.setFontName("Arial");
        errorthisFont.setFontHeightInPoints((short) 10);
        errorthisFont.setColor(new XSSFColor(new Color(49, 132, 155)));
        errorthisStyle.setFont(errorthisFont);
        styleRes.put("errorg", errorthisStyle);
        
        // Create warningg Style
        XSSFCellStyle warningthisStyle = wb.createCellStyle();
        warningthisStyle.cloneStyleFrom(warningStyle);
        XSSFFont warningthisFont = wb.createFont();
        warningthisFont.setFontName("Arial");
        warningthisFont.setFontHeightInPoints((short) 10);
        warningthisFont.setColor(new XSSFColor(new Color(49, 132, 155)));
        warningthisStyle.setFont(warningthisFont);
        styleRes.put("warningg", warningthisStyle);
        
        // Create highlight Style
        XSSFCellStyle highlightstyle = wb.createCellStyle();
        // Keeps the grey fill and changes only the font colour, so it fits a pattern that marks a
        // single cell rather than a row.
        highlightstyle.cloneStyleFrom(normalCellStyle);
        XSSFFont highlightFont = wb.createFont();
        highlightFont.setFontName("Arial");
        highlightFont.setFontHeightInPoints((short) 10);
        highlightFont.setColor(new XSSFColor(new Color(49, 132, 155)));
        highlightstyle.setFont(highlightFont);
        styleRes.put("highlight", highlightstyle);

        // Create Error Hyperlink Style
        XSSFCellStyle errorHyperlinkStyle = wb.createCellStyle();
        // Stored as "errorhyperlinkright". getCellStyle reaches it only when matches join to
        // "errorhyperlink" in the last column.
        errorHyperlinkStyle.cloneStyleFrom(errorStyle);
        XSSFFont errorHyperlinkFont = wb.createFont();
        errorHyperlinkFont.setFontName("Arial");
        errorHyperlinkFont.setFontHeightInPoints((short) 10);
        errorHyperlinkFont.setColor(new XSSFColor(new Color(0, 0, 0)));
        errorHyperlinkFont.setUnderline(FontUnderline.SINGLE);
        
        errorHyperlinkStyle.setFont(errorHyperlinkFont);
        errorHyperlinkStyle.setBorderRight(BorderStyle.THIN);
        // The key must end in "right" because getCellStyle adds that suffix for the last column.
        styleRes.put("errorhyperlinkright", errorHyperlinkStyle);

        // Create Warning Hyperlink Style
        XSSFCellStyle warningHyperlinkStyle = wb.createCellStyle();
        warningHyperlinkStyle.cloneStyleFrom(warningStyle);
        XSSFFont warningHyperlinkFont = wb.createFont();
        warningHyperlinkFont.setFontName("Arial");
        warningHyperlinkFont.setFontHeightInPoints((short) 10);
        warningHyperlinkFont.setColor(new XSSFColor(new Color(0, 0, 0)));
        warningHyperlinkFont.setUnderline(FontUnderline.SINGLE);
        warningHyperlinkStyle.setFont(warningHyperlinkFont);
        warningHyperlinkStyle.setBorderRight(BorderStyle.THIN);
        styleRes.put("warninghyperlinkright", warningHyperlinkStyle);
        
        // Create errorleft Style
        XSSFCellStyle errorLeftStyle = wb.createCellStyle();
        // The left and right error and warning variants add the outer borders that the plain cell
        // styles give to column 0 and the last column.
        errorLeftStyle.cloneStyleFrom(errorStyle);
        errorLeftStyle.setBorderLeft(BorderStyle.THIN);
        styleRes.put("errorleft", errorLeftStyle);
        
        // Create warningleft Style
        XSSFCellStyle warningLeftStyle = wb.createCellStyle();
        warningLeftStyle.cloneStyleFrom(warningStyle);
        warningLeftStyle.setBorderLeft(BorderStyle.THIN);
        styleRes.put("warningleft", warningLeftStyle);

        // Create errorright Style
        XSSFCellStyle errorRightStyle = wb.createCellStyle();
        errorRightStyle.cloneStyleFrom(errorStyle);
        errorRightStyle.setBorderRight(BorderStyle.THIN);
        styleRes.put("errorright", errorRightStyle);
        
        // Create warningright Style
        XSSFCellStyle warningRightStyle = wb.createCellStyle();
        warningRightStyle.cloneStyleFrom(warningStyle);
        warningRightStyle.setBorderRight(BorderStyle.THIN);
        styleRes.put("warningright", warningRightStyle);
        
        
        // Create Hyperlink Style
        XSSFCellStyle hyperlinkStyle = wb.createCellStyle();
        // Blue underlined text with a right border. getCellStyle reaches it as "hyperlink" plus
        // "right", so only in the last column.
        hyperlinkStyle.cloneStyleFrom(normalCellStyle);
        XSSFFont hyperlinkFont = wb.createFont();
        hyperlinkFont.setFontName("Arial");
        hyperlinkFont.setFontHeightInPoints((short) 10);
        hyperlinkFont.setColor(new XSSFColor(new Color(0, 112, 192)));
        hyperlinkFont.setUnderline(FontUnderline.SINGLE);
        hyperlinkStyle.setFont(hyperlinkFont);
        hyperlinkStyle.setBorderRight(BorderStyle.THIN);
        styleRes.put("hyperlinkright", hyperlinkStyle);

        // Create Date Style
        XSSFCellStyle dateStyle = wb.createCellStyle();
        dateStyle.cloneStyleFrom(normalCellStyle);
        // The format string shows 2024-style dates as year/month/day hours:minutes:seconds, and
        // the text is centred.
        dateStyle.setDataFormat(wb.getCreationHelper().createDataFormat().getFormat("yyyy/mm/dd hh:mm:ss"));
        dateStyle.setAlignment(HorizontalAlignment.CENTER);
        styleRes.put("date", dateStyle);
        
        // Create Error Date Style
        XSSFCellStyle errorDateStyle = wb.createCellStyle();
        // Derived from the date style, not the error style, so the date format and centring are
        // kept and only the fill changes. getCellStyle asks for these as pattern name plus "date".
        errorDateStyle.cloneStyleFrom(dateStyle);
        errorDateStyle.setFillForegroundColor(new XSSFColor(new Color(255, 124, 128)));
        errorDateStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        styleRes.put("errordate", errorDateStyle);
        
        // Create Warning Date Style
        XSSFCellStyle warningDateStyle = wb.createCellStyle();
        warningDateStyle.cloneStyleFrom(dateStyle);
        warningDateStyle.setFillForegroundColor(new XSSFColor(new Color(255, 192, 0)));
        warningDateStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        styleRes.put("warningdate", warningDateStyle);

        // Create Header Style
        XSSFCellStyle headerStyle = wb.createCellStyle();;
        // The header uses a medium bottom border and black fill in place of the grey one.
        headerStyle.cloneStyleFrom(normalCellStyle);
        headerStyle.setAlignment(HorizontalAlignment.CENTER);
        headerStyle.setBorderBottom(BorderStyle.MEDIUM);
        headerStyle.setFont(headerFont);
        headerStyle.setFillForegroundColor(IndexedColors.BLACK.getIndex());
        headerStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        styleRes.put("header", headerStyle);
        
        return styleRes;
    }
    
    private Cell createHyperlinkFormula(Row row, int colIdx, String path, String id) {
        // The three placeholders are the directory path, then the id twice: once after "EVENT" in
        // the link target and once as the shown text. For path "docs" and id "12", the text is
        // "docs/…docx]EVENT12" and the label is "12".
        String pattern = "HYPERLINK(\"[%s/Event-DS_Service_Guide_Table.docx]EVENT%s\",\"%s\")";
        Cell cell = row.createCell(colIdx);
        String strFormula = String.format(pattern, path, id, id);
        // The cell type is set to formula before the formula text is stored.
        cell.setCellType(Cell.CELL_TYPE_FORMULA);
        cell.setCellFormula(strFormula);
        return cell;
    }
    
    /**
     * The text is stored as given, so it must be a valid formula without a leading equals sign. An
     * invalid formula is rejected by the library when it is set.
     */
    private Cell createHyperlinkFormula(Row row, int colIdx, String fomula) {
        Cell cell = row.createCell(colIdx);
        cell.setCellType(Cell.CELL_TYPE_FORMULA);
        cell.setCellFormula(fomula);
        return cell;
    }

    /**
     * The list is stored as given, not copied, so changes the caller makes later show up in the
     * next output.
     */
    public void setHeaderRow(List<String> headerRowData) {
        this.headerRowData = headerRowData;
    }
    
    private Cell createCell(Workbook wb, String type, Row row, int rowIdx, int colIdx, String value) {
        Cell cell;
        // The type string comes from the types array for this column, and comparisons are
        // case-sensitive. Any value other than "Date", "Hyperlink" or "Formula" becomes plain
        // text.
        if("Date".equals(type)) {
            cell = row.createCell(colIdx);
            try {
                cell.setCellValue(Utils.dateTextToDate(value));
            } catch (ParseException e) {
                // When parsing fails the error is only printed. The cell has already been created,
                // so it stays blank but still gets a style.
                e.printStackTrace();
            }
        } else if("Hyperlink".equals(type)) {
            cell = row.createCell(colIdx);
            cell.setCellValue(value);
            // The shown text and the FILE hyperlink address are the same string.
            Hyperlink link = wb.getCreationHelper().createHyperlink(HyperlinkType.FILE);
            link.setAddress(value);
            cell.setHyperlink(link);
        } else if("Formula".equals(type)) {
            // Despite the method name, the value is used as any formula.
            cell = createHyperlinkFormula(row, colIdx, value);
        } else {
            cell = row.createCell(colIdx);
            cell.setCellValue(value);
        }
        return cell;
    }
    
    /**
     * Each element of table must itself be a List. types needs an entry for every column of every
     * row. A null element anywhere makes toString throw.
     */
    public void outputWorkbook(List table, String[] types, String filePath) {
        XSSFWorkbook wb = new XSSFWorkbook();
        // The document properties are written before any sheet exists; they do not depend on the
        // content.
        updateWorkbook(wb);
        // Create a new sheet
        Sheet sheet1 = wb.createSheet("Event Data");
        wb.getCreationHelper();
        // Styles must exist before any cell is styled, so this runs before both row loops.
        styleRes = initializeStyleRes(wb);

        // Add Header
        Row headerRow = sheet1.createRow(0);
        for(int colIdx = 0; colIdx < headerRowData.size(); colIdx++) {
            Object obj = headerRowData.get(colIdx);
            Cell cell = headerRow.createCell(colIdx);
            cell.setCellValue(obj.toString());
            // Row index 0 makes getCellStyle return the header style before it reads the row or
            // types.
            CellStyle style = getCellStyle(headerRowData, 0, colIdx, types);
            cell.setCellStyle(style);
        }
        
        for (int rowIdx = 0; rowIdx < table.size(); rowIdx++) {
            // Data rows shift down by one so row 0 stays the header. getCellStyle relies on this,
            // because any index above 0 means a body cell.
            int actualRowIdx = rowIdx + 1;
            List dataRow = (List) table.get(rowIdx);
            Row row = sheet1.createRow(actualRowIdx);
            for(int colIdx = 0; colIdx < dataRow.size(); colIdx++) {
                Object obj = dataRow.get(colIdx);
                // Rows may differ in length; each is written only as far as its own size.
                Cell cell = createCell(wb, types[colIdx], row, rowIdx, colIdx, obj.toString());
                CellStyle style = getCellStyle(dataRow, actualRowIdx, colIdx, types);
                cell.setCellStyle(style);
            }
        }
        // The filter runs from the header row to the last data row. With 5 data rows it covers
        // sheet rows 0 to 5, across all header columns.
        sheet1.setAutoFilter(new CellRangeAddress(0, table.size(), 0, headerRowData.size() - 1));
        
        // Column count comes from the header row, so extra cells in longer data rows are neither
        // auto-sized nor padded.
        for (int colNum = 0; colNum < sheet1.getRow(0).getLastCellNum(); colNum++){
            sheet1.autoSizeColumn(colNum);
        }
        
        for (int colNum = 0; colNum < sheet1.getRow(0).getLastCellNum(); colNum++){
            // Auto-sizing must come first. Widths are in 1/256 of a character, so 800 adds about
            // three characters of room, for example for the filter button.
            sheet1.setColumnWidth(colNum, sheet1.getColumnWidth(colNum) + 800);
        }
      
        //Write the workbook in file system
        FileOutputStream fileOut = null;
        // Failures to open or write the file are printed rather than thrown, so the caller gets no
        // sign that the output is missing.
        try {
            fileOut = new FileOutputStream(filePath);
            wb.write(fileOut);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including when the stream was never opened and fileOut is still
            // null.
            Utils.close(fileOut);
        }
    }

    /**
     * A regular expression tied to the column it tests, plus the style name it contributes when it
     * matches.
     */
    private class PatternStyle {
        private int columnIndex;
        private Pattern pattern;
        private String name;
        /**
         * When true, a match on columnIndex styles every cell of the row. When false, only the
         * cell in columnIndex is styled.
         */
        private boolean lookupRow;

        public PatternStyle(int columnIndex, Pattern pattern, String name, boolean lookupRow) {
            this.columnIndex = columnIndex;
            this.pattern = pattern;
            this.name = name;
            this.lookupRow = lookupRow;
        }

        /**
         * The pattern must match the whole value, not just part of it. colIdx is the cell being
         * styled, while value always comes from the pattern's own column.
         */
        public boolean isMatch(String value, int colIdx) {
            if(pattern.matcher(value).matches()) {
                // A row-wide pattern accepts any cell once its column matched. Otherwise the cell
                // must be the tested column itself.
                if(lookupRow) return true;
                if(columnIndex == colIdx) return true;
            }
            return false;
        }
        
        public String getName() {
            return name;
        }
        
        /**
         * For a row-wide "error" pattern on column 2, cell 2 gets "errorg" and every other cell
         * gets "error". That way the cell that triggered the match uses the "g" font.
         */
        public String getName(int colIdx) {
            if(lookupRow && columnIndex == colIdx) return name + "g";
            return name;
        }
    }
    
    /**
     * The regex is compiled at once, so an invalid one throws here. Patterns for the same column
     * are kept in the order they were added.
     */
    public void addHighlightRegex(int columnIndex, String patternRegex, String style, boolean lookupRow) {
        List<PatternStyle> patternStyleList;
        // The first pattern for a column creates its list; later ones append. Duplicates are
        // allowed, and each matching copy adds its name again.
        if(!highlightPatternMap.containsKey(columnIndex)){
            patternStyleList = new ArrayList<PatternStyle>();
            highlightPatternMap.put(columnIndex, patternStyleList);
        } else {
            patternStyleList = highlightPatternMap.get(columnIndex);
        }
        
        patternStyleList.add(new PatternStyle(columnIndex, Pattern.compile(patternRegex), style, lookupRow));
    }

    /**
     * Tries the suffixed key, then the joined name alone, then the plain position key. For
     * example, "highlight" in column 0 has no "highlightleft", so the plain "highlight" style is
     * used.
     */
    private CellStyle findStyle(String styleName, String suffix, String plainKey) {
        CellStyle style = styleRes.get(styleName + suffix);
        if (style == null) style = styleRes.get(styleName);
        if (style == null) style = styleRes.get(plainKey);
        return style;
    }

    /**
     * Header row (rowIdx 0) always gets "header". Otherwise the style key is built by
     * concatenating the names of every matching pattern, then adding a position suffix. Example: a
     * "warning" match on column 0 looks up "warninglefft"-style keys as "warning" + "left" =
     * "warningleft". A key with no entry in styleRes falls back to the pattern name alone, then to
     * the plain position style (a Date cell straight to "date"), so any new pattern name needs
     * matching left/right/date variants in initializeStyleRes to keep its borders and formats.
     */
    private CellStyle getCellStyle(List row, int rowIdx, int colIdx, String[] types) {
        // outputWorkbook passes 0 only for the header row; data rows start at 1.
        if(rowIdx == 0) {
            return styleRes.get("header");
        }
        
        // An empty name after the loop means no pattern applied to this cell.
        String styleName = "";
        for(Map.Entry<Integer, List<PatternStyle>> entry : highlightPatternMap.entrySet()){
            // Every row must have an element at each registered pattern column, or get throws. The
            // tested value is taken from that column, not from the cell being styled.
            String value = row.get(entry.getKey()).toString();
            List<PatternStyle> patternStyleList = entry.getValue();
            for(PatternStyle ppatternStyle : patternStyleList){
                if(ppatternStyle.isMatch(value, colIdx)) {
                    // Two matching patterns concatenate, e.g. "error" + "warning" =
                    // "errorwarning"; no such style exists, so the plain position style is used.
                    styleName += ppatternStyle.getName(colIdx);
                }
            }
        }
        // Date is checked before position. A date column at index 0 or last therefore gets "date"
        // and no left or right border.
        if("".equals(styleName)) {
            if("Date".equals(types[colIdx])) {
                return styleRes.get("date");
            } else if (colIdx == 0) {
                return styleRes.get("cellleft");
            } else if(colIdx == types.length - 1) {
                return styleRes.get("cellright");
            } else {
                return styleRes.get("cell");
            }
        } 
        
        if("Date".equals(types[colIdx])) {
            // Dates fall back straight to "date", never to the joined name alone. So "warning"
            // gives "warningdate", but "highlight" or "errorg" give plain "date".
            return styleRes.containsKey(styleName + "date") ? styleRes.get(styleName + "date") : styleRes.get("date");
        } else if (colIdx == 0) {
            // Column 0 tries name plus "left", so "warning" gives "warningleft". The last column
            // tries "right", and middle columns use the name as it is.
            return findStyle(styleName, "left", "cellleft");
        } else if(colIdx == types.length - 1) {
            return findStyle(styleName, "right", "cellright");
        } else {
            return findStyle(styleName, "", "cell");
        }
    }
}
