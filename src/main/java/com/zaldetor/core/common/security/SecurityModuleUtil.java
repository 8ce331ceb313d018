/*
 * Reads an XML file of security module definitions into a map keyed by each module's key, keeping
 * document order. Every module element anywhere in the tree becomes one SecurityModule. Its parent
 * element's key becomes the parent id, so nested modules form a tree.
 */
package com.zaldetor.core.common.security;

import com.zaldetor.core.common.util.loggerutil.LoggerUtil;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class SecurityModuleUtil {

    protected final LoggerUtil log = LoggerUtil.getLogger(getClass());
    
    public Map<String, SecurityModule> fetchSecurityMap(String filePath) throws DocumentException{
        log.debug("开始从配置文件:"+filePath+"读取安全模块定义");
        // LinkedHashMap keeps file order; a repeated key replaces the earlier module but keeps the
        // earlier position.
        Map<String, SecurityModule> map = new LinkedHashMap<String, SecurityModule>();
        File f = new File(filePath);
        SAXReader reader = new SAXReader();
        // 禁止解析外部实体
        try {
            // External entities and external DTD loading are switched off before parsing. A parser
            // that rejects these features is logged at debug level, and parsing continues with
            // that parser's defaults.
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            log.debug("XML解析器不支持禁用外部实体:" + e.getMessage());
        }
        Document doc = reader.read(f);
        Iterator it = doc.getRootElement().selectNodes("//module").iterator();
        while (it.hasNext()) {
            Element element = (Element) it.next();

            String parentId = null;
            Element parent = element.getParent();
            // A module whose parent element has no key attribute, such as one directly under the
            // root, gets a null parent id.
            if(parent!=null&&parent.attribute("key")!=null)
                parentId = parent.attribute("key").getValue();
            
            SecurityModule module = new SecurityModule();
            module.setParentId(parentId);
            // The key, caption, level, need and url attributes are required: dom4j's attribute()
            // returns null for a missing one, and the getValue call then throws a
            // NullPointerException.
            module.setKey(element.attribute("key").getValue());
            module.setCaption(element.attribute("caption").getValue());
            module.setLevel(element.attribute("level").getValue());
            module.setNeed(element.attribute("need").getValue());
            module.setUrl(element.attribute("url").getValue());
            //去掉部分Filter功能
            Attribute filterAttr = element.attribute("filter");
            boolean filter = true;
            // Only the exact value "false" turns filtering off. A missing attribute or any other
            // value keeps the module in the URL list that DBSecureResourceFilter matches against.
            if(filterAttr!=null&&"false".equals(filterAttr.getValue())){
                filter = false;
            }
            module.setFilter(filter);
            log.debug("放入:["+module.getKey()+"],url:"+module.getUrl()+",need:"+module.getNeed()+",filter:"+module.isFilter());
            map.put(module.getKey(), module);
        }
        log.debug("结束读取安全模块定义");
        return map;
    }
}
