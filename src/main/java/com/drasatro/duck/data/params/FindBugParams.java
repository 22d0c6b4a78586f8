package com.drasatro.duck.data.params;

/**
 * Body of the balance check report.
 */
public class FindBugParams extends VersionParams {

}
