/* Small working replacement for the analytics SDK's constants (see SourceDataAPI). */
package com.xianlai.sourceanalyticssdk;

public class AopConstants {

    public enum SourceDataGameMatchStatus {
        SourceDataGameMatchStatusUncompleted,
        SourceDataGameMatchStatusSuccess,
        SourceDataGameMatchStatusFail,
        SourceDataGameMatchStatusWin,
        SourceDataGameMatchStatusLose,
        SourceDataGameMatchStatusDraw
    }
}
