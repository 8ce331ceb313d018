/*
 * Maps a request URL to the authorities it requires, using the security modules held in
 * SystemStateBean.securityMap. Each lookup collects the URLs of modules whose filter flag is set,
 * sorts them in descending string order, and tests them one by one with either Ant-style patterns
 * or Perl5 regular expressions; the first match decides. The need string of the module owning that
 * URL is parsed by ConfigAttributeEditor into the returned definition, and no match yields null.
 */
package com.zaldetor.core.common.security;

import com.zaldetor.core.common.bean.SystemStateBean;
import com.zaldetor.core.common.util.loggerutil.LoggerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.security.ConfigAttributeDefinition;
import org.springframework.security.ConfigAttributeEditor;
import org.springframework.util.AntPathMatcher;
import org.springframework.util.PathMatcher;

/**
 * 
 * 动态URL过滤器
 * <p/>
 * 配置的URL按逆序排列后逐个匹配，采用最先匹配到的URL对应的权限。
 * 
 */
public class DBSecureResourceFilter extends AbstractFilterInvocationDefinitionSource implements InitializingBean {

    protected final LoggerUtil log = LoggerUtil.getLogger(this.getClass());

    /**
     * Left false here; when true, only the request URL is lowercased, and the configured patterns
     * keep their case.
     */
    private boolean convertUrlToLowercaseBeforeComprison = false;

    /**
     * false selects Perl5 regular expressions; true selects AntPathMatcher patterns and strips the
     * query string first.
     */
    private boolean useAntPath = false;

    private PathMatcher pathMatcher = new AntPathMatcher();

    /**
     * Looks up the configuration attributes required for the passed URL,
     * using the URLs of the filtered security modules.
     * 
     * @param url
     *            the request URL
     * @return the required attributes, or <code>null</code> if none match
     */
    public ConfigAttributeDefinition lookupAttributes(String url) {
        log.debug("开始查找url:[" + url + "] 对应的权限...");

        ConfigAttributeEditor configAttrEditor = new ConfigAttributeEditor();
        String needString = "";
        // Ant路径匹配时去掉查询串
        if (useAntPath) {
            // Only the Ant branch drops the query string, e.g. "/user/list.do?page=2" becomes
            // "/user/list.do"; regex patterns are tested against the full URL.
            int firstQuestionMarkIndex = url.indexOf("?");
            if (firstQuestionMarkIndex != -1) {
                url = url.substring(0, firstQuestionMarkIndex);
            }
        }
        // The static map is read on every call, so changes to it take effect on the next lookup.
        Map<String, SecurityModule> securityMap = SystemStateBean.securityMap;
        List urls = new ArrayList();
        for (String key : securityMap.keySet()) {
            SecurityModule module = securityMap.get(key);
            if (module.isFilter()) {
                urls.add(module.getUrl());
            }
        }
        // Descending order puts longer URLs that share a prefix first. For example,
        // "/admin/user/.*" sorts before "/admin/.*" because 'u' is greater than '.', so the more
        // specific entry is tried first.
        Collections.sort(urls);
        Collections.reverse(urls);
        if (convertUrlToLowercaseBeforeComprison) {
            url = url.toLowerCase();
        }
        String confUrl = null;
        for (Iterator iterator = urls.iterator(); iterator.hasNext();) {
            confUrl = (String) iterator.next();
            boolean matched = false;
            if (useAntPath) {
                String configUrl = confUrl;
                matched = pathMatcher.match(configUrl, url);
            } else {
                String configUrl = confUrl;
                // Patterns are compiled anew on each lookup, and matches() requires the whole URL
                // to match the pattern, not just a prefix.
                Perl5Compiler compiler = new Perl5Compiler();
                PatternMatcher matcher = new Perl5Matcher();
                Pattern compiledPattern;

                try {
                    compiledPattern = compiler.compile(configUrl, Perl5Compiler.READ_ONLY_MASK);
                } catch (MalformedPatternException mpe) {
                    // A malformed pattern aborts the whole lookup with an IllegalArgumentException
                    // for any URL that reaches it in the sort order.
                    throw new IllegalArgumentException("Malformed regular expression: " + configUrl, mpe);
                }

                matched = matcher.matches(url, compiledPattern);
            }
            if (matched) {
                String need = "";
                // The need is found by scanning the map again for a module with an equal URL; when
                // several modules share a URL, the first in map iteration order supplies it.
                for (String key : securityMap.keySet()) {
                    SecurityModule module = securityMap.get(key);
                    if (module.getUrl().equals(confUrl)) {
                        need = module.getNeed();
                        break;
                    }
                }
                needString = need;
                log.debug("url:[" + url + "] 需要访问权限 : " + needString);

                break;
            }
        }
        // An empty need string, from no match or from a matched module with an empty need, returns
        // null, the documented result for no required attributes.
        if (needString.length() > 0) {
            configAttrEditor.setAsText(needString.trim());
            return (ConfigAttributeDefinition) configAttrEditor.getValue();
        }

        return null;
    }

    public Collection getConfigAttributeDefinitions() {
        return null;
    }

    public void afterPropertiesSet() throws Exception {

    }

    public void setUseAntPath(boolean useAntPath) {
        this.useAntPath = useAntPath;
    }

}
