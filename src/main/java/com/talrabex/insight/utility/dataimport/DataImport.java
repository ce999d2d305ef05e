/*
 * Declares the contract for an import that, besides producing output as a generator, holds an
 * intermediate resource and the reader used to load it.
 */
package com.talrabex.insight.utility.dataimport;

import com.talrabex.insight.utility.InsightGenerator;
import com.talrabex.insight.utility.InsightReader;

public interface DataImport extends InsightGenerator
{
	public Object getIntermediateResource();
	public void setIntermediateResource(Object in);

	public InsightReader getInsightIntermediateResourceReader();
	public void setInsightIntermediateResourceReader(InsightReader ir);

}
