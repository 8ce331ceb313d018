/*
 * Fills JasperReports reports from bean lists and keeps the results in the HTTP session, and
 * rewrites a report design so that chosen columns are hidden and their width goes to the remaining
 * ones. setJasperPrintList appends each filled report to the session list under
 * net.sf.jasperreports.j2ee.jasper_print_list, so repeated calls accumulate until clearJasperPrint
 * removes it. hideReportColumn runs hideBandColumn on the column header, first detail band, column
 * footer and summary, replacing each with the rebuilt band.
 */
package com.zaldetor.core.report;

import com.zaldetor.core.common.util.CommonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import net.sf.jasperreports.engine.JRBand;
import net.sf.jasperreports.engine.JRElement;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.engine.design.JRDesignBand;
import net.sf.jasperreports.engine.design.JRDesignSection;
import net.sf.jasperreports.engine.design.JRDesignTextField;
import net.sf.jasperreports.engine.design.JasperDesign;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JasperFillUtil extends HttpServlet{
	private static final long serialVersionUID = 4230664820147528053L;
	private static final Log log = LogFactory.getLog(JasperFillUtil.class);
	/**
	 * 填充好数据的报表,加入session中的报表列表
	 * @param sourceFile 报表文件相对于应用根目录的路径
	 */
	public static void setJasperPrintList(HttpServletRequest request,ServletContext context, String sourceFile,List dataSource,Map parameters) throws JRException {
		// Each list element is a bean whose properties supply the report's fields.
		JRBeanCollectionDataSource ds = new JRBeanCollectionDataSource(dataSource);
		String reportFileName = context.getRealPath(sourceFile);
		File reportFile = new File(reportFileName);
		if (!reportFile.exists()){
			log.error("报表文件不存在。"+reportFileName);
			throw new JRRuntimeException("报表文件不存在。"+reportFileName);
		}
		// Writes into the caller's map, overwriting any ReportTitle; BaseDir gives the report
		// file's own directory.
		parameters.put("ReportTitle","Address Report");
		parameters.put("BaseDir", reportFile.getParentFile());
		// Filling by file name loads a compiled report, so sourceFile must point to a compiled
		// report file.
		JasperPrint jasperPrint = JasperFillManager.fillReport(reportFileName, parameters, ds);
        List list = (List)request.getSession().getAttribute("net.sf.jasperreports.j2ee.jasper_print_list");
        // The list is created on first use; setAttribute then stores it in every case, also when
        // it came from the session.
        if(list == null){
        	list = new ArrayList();
        }
        list.add(jasperPrint);
        request.getSession().setAttribute("net.sf.jasperreports.j2ee.jasper_print_list", list);
	}
	public static void clearJasperPrint(HttpServletRequest request){
		// Clears both the report list and the single-report attribute.
		request.getSession().setAttribute("net.sf.jasperreports.j2ee.jasper_print_list", null);
		request.getSession().setAttribute("net.sf.jasperreports.j2ee.jasper_print", null);
	}
	/**
	 * 隐藏显示列
	 * @param design
	 * @param hideColumns 需要隐藏的列,用逗号分隔,如convertType,opVolume,referer
	 */
	public static void hideReportColumn(JasperDesign design,String hideColumns){
		// Keys are matched exactly with no trimming, and empty entries such as the middle of
		// "a,,b" are skipped.
		String[] hideColArr = hideColumns.split(",");
		Set<String> hideColSet = new HashSet<String>();
		if(hideColArr!=null){
			for(String hideCol:hideColArr)
				if(!CommonUtil.empty(hideCol))
				   hideColSet.add(hideCol);
		}
		//columnHeader
		JRBand band = hideBandColumn(design.getColumnHeader(), hideColSet,false);
		design.setColumnHeader(band);
		//detail
		JRDesignSection section = ((JRDesignSection)design.getDetailSection());
		// Only the first detail band is rebuilt; the new band is added to the section before the
		// old one is removed.
		JRBand detail = section.getBands()[0];
		band = hideBandColumn(detail, hideColSet,true);
		section.addBand(band);
		section.removeBand(detail);
		//columnfooter
		band = hideBandColumn(design.getColumnFooter(),hideColSet,false);
		design.setColumnFooter(band);
		//summary
		band = hideBandColumn(design.getSummary(),hideColSet,false);
		design.setSummary(band);
	}
	/**
	 * 
	 * @param designBand
	 * @param hideColSet
	 * @param isDetail 是否是detail
	 * @return
	 */
	private static JRDesignBand hideBandColumn(JRBand designBand,Set<String> hideColSet,boolean isDetail){
		// A null result leaves that section of the design unset.
		if(designBand==null)	// 报表没有此区域
			return null;
		JRElement[] elementArr = designBand.getElements();
		List<JRElement> elementList = new ArrayList<JRElement>();
		int balWidth = 0; //总共需要加宽的
		int height = designBand.getHeight();
		for(JRElement element:elementArr){
			String key = element.getKey();
			// Elements are matched by key; an element with no key is never in the set and so is
			// always kept.
			if(hideColSet.contains(key)){//隐藏列
				balWidth+=element.getWidth();
				if (element instanceof JRDesignTextField)
					((JRDesignTextField) element).setExpression(null);
			}else{ //显示列,需要加宽的列
				elementList.add(element);
			}
		}
		//均分到未隐藏列.
		int addWidth = 0;
		//逐列加1,直到补足隐藏列的宽度
		while(!elementList.isEmpty()&&addWidth<balWidth){
			for(JRElement element:elementList){
				element.setWidth(element.getWidth()+1);
				addWidth++;
				if(addWidth>=balWidth)
					break;
			}
			if(addWidth>=balWidth)
				break;
		}
		// The new band copies only the height from the old one.
		JRDesignBand band = new JRDesignBand();
		band.setHeight(height);
		int currentX = 0;
		// Visible elements are placed left to right from x=0 in their original order, each
		// starting where the previous one ends, so their original x positions are discarded.
		for(JRElement element:elementList){
			element.setX(currentX);
			currentX+=element.getWidth();
			band.addElement(element);
		}
		return band;
	}
}
