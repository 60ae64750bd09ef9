/*
 * Pairs each numeric value and each string with an index into KeywordDataList that names and sizes
 * it.
 */
package jalterix.event;

public class GenEventDataArr {
    int[] valNameIdxArr;
    int[] strNameIdxArr;
    long[] ValueArr;
    String[] StringArr;

    /**
     * Arguments come in value-then-string order; each index array must be at least as long as its
     * value array.
     */
    public GenEventDataArr(int[] valNameIdxArr, long[] ValueArr, int[] strNameIdxArr, String[] StringArr) {
        this.valNameIdxArr = valNameIdxArr;
        this.strNameIdxArr = strNameIdxArr;
        this.ValueArr = ValueArr;
        this.StringArr = StringArr;
    }
}
