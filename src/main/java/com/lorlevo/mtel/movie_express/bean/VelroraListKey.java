package com.lorlevo.mtel.movie_express.bean;

/**
 * Holds only grpid and metaioid. The sample lists item tags that this class does not read.
 */
public class VelroraListKey {
	//<g:metaiolist>
	//	<g:velrora>
	//		<g:id></g:id>
	//		<g:groupId></g:groupId>
	//		<g:velroraZipFile></g:velroraZipFile>
	//		<g:velroraConfigFile></g:velroraConfigFile>
	//		<g:title_cht></g:title_cht>
	//		<g:title_chs></g:title_chs>
	//		<g:title_eng></g:title_eng>
	//		<g:name_cht></g:name_cht>
	//		<g:name_chs></g:name_chs>
	//		<g:name_eng></g:name_eng>
	//		<g:description_cht></g:description_cht>
	//		<g:description_chs></g:description_chs>
	//		<g:description_eng></g:description_eng>
	//		<g:poster></g:poster>
	//		<g:icon></g:icon>
	//	</g:velrora>
	//</g:metaiolist>
	
	public String grpid;
	public String metaioid;
}
