/*
 * Merges two fixed groups of SAM ID strings into one list on request, so callers see a single
 * combined list.
 */
package com.evtator.plsy.reader.sdk.usb;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SAMIDList {

    private static String[] samlist_plsy={
        "05.13-20160726-0000156025-4235437589",
        "05.03-20150131-0002895332-4252940832",
        "05.13-20160420-0000051993-1353671966",
        
    };
    
    private static String[] samlist_zjld={
        "05.13-20160420-0000051852-3357920223",
        "05.13-20160420-0000051950-2304435951",
        "05.13-20160420-0000051991-0073077139",
        "05.13-20160420-0000051889-1350265922",
        "05.13-20160420-0000051869-2258661420",
        "05.13-20160420-0000051956-1225469328",
        "05.13-20160420-0000051951-1319951699",
        "05.13-20160420-0000051841-0526035253",
        "05.13-20160420-0000051856-1421468046",
    };
    
    public static List<String> getSamidList(){
        	
        // A new ArrayList per call lets a caller change its copy without touching the arrays or
        // other callers' lists.
        List<String> samlist=new ArrayList<String>();    
        // The samlist_zjld entries come first, then samlist_plsy; any duplicate IDs would be kept.
        Collections.addAll(samlist,samlist_zjld);
        Collections.addAll(samlist,samlist_plsy);


        return samlist;
    }

}
