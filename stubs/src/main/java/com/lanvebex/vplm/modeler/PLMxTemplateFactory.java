// Stand-in for the PLM platform's PLMxTemplateFactory.
package com.lanvebex.vplm.modeler;

import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.vplm.modeler.entity.PLMxReferenceEntity;
import com.lanvebex.vplm.modeler.exception.PLMxModelerException;
import com.lanvebex.vplm.modeler.template.IPLMTemplateContext;

import matrix.db.Context;

public class PLMxTemplateFactory {

	private static final class TemplateContext implements IPLMTemplateContext {
		private final Context context;
		private String policy;

		TemplateContext(Context context) {
			this.context = context;
		}

		@Override
		public Object getExecuteRuleCtx() {
			return context;
		}

		@Override
		public String getPolicy() {
			return policy;
		}

		@Override
		public void setPolicy(String policy) {
			this.policy = policy;
		}

		@Override
		public void setIdString(String idString) {
		}
	}

	public static IPLMTemplateContext newContext(PLMCoreAbstractModeler modeler) {
		return new TemplateContext(modeler.getContext());
	}

	public static Object createTemplate(IPLMDictionaryPublicClassItf type, IPLMTemplateContext context)
			throws PLMxModelerException {
		return new PLMxReferenceTemplate(type.getName(), context);
	}

	public static Object newTemplate(String localType, String dictionaryType) throws PLMxModelerException {
		return new PLMxReferenceTemplate(dictionaryType == null ? localType : dictionaryType, null);
	}

	public static Object newPortOrConnectionTemplate(String baseType, String type, PLMxReferenceEntity owner,
			IPLMTemplateContext context) throws PLMxModelerException {
		return new PLMxConnectionTemplate(type == null ? baseType : type, owner);
	}
}
