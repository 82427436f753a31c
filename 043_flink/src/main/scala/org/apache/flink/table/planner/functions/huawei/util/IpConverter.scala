/*
 * Maps dotted IPv4 strings to Chinese country, province and city names and to coordinates, using a
 * range map that is filled once from a tab-separated classpath resource when the object is first
 * used. Each lookup pads the address, then finds the range containing it by string order. A miss
 * returns 未知, Unknown or "0.0,0.0". Load errors are only logged, so the map may be partly or
 * wholly empty.
 */
package org.apache.flink.table.planner.functions.huawei.util

import org.apache.flink.calcite.shaded.com.google.common.collect.{Range, TreeRangeMap}
import org.slf4j.{Logger, LoggerFactory}

import java.io.InputStream
import scala.io.Source

object IpConverter {

  private val logger: Logger = LoggerFactory.getLogger(IpConverter.getClass)

  /**
   * 用于存储IP段与城市位置的映射关系
   */
  private val citymap = TreeRangeMap.create[String, CityLocation]()

  /**
   * 将IP每段补齐为三位, 以便按字符串比较
   */
  private def ip2Fullip:String=>String =ip=>{
    ip.split("\\.").map{n=>
      n.length match {
        case 1 =>
          "00" + n
        case 2 =>
          "0" + n
        case _ =>
          "" + n
      }
    }.mkString(".")
  }

  /**
   * 获取IP对应的国家,中文
   */
  def ip2country_cn(ip: String): String = {
    val fullIp = ip2Fullip(ip)
    Option(citymap.get(fullIp)).map(_.country).getOrElse("未知")

  }

  /**
   * 获取IP对应的省份,中文
   */
  def ip2province_cn(ip: String): String = {
    val fullIp = ip2Fullip(ip)
    Option(citymap.get(fullIp)).map(_.province).getOrElse("未知")
  }

  /**
   * 获取IP对应的省份,英文
   */
  def ip2province(ip: String): String = {
    // Reverse-looks up the Chinese province; a name not in the table, including 未知, gives Unknown.
    cn_en_map.getOrElse(ip2province_cn(ip), "Unknown")
  }

  /**
   * 获取IP对应的城市,中文
   */
  def ip2city_cn(ip: String): String = {
    val fullIp = ip2Fullip(ip)
    Option(citymap.get(fullIp)).map(_.city).getOrElse("未知")
  }

  /**
   * 获取IP对应的geo地理坐标
   */
  def ip2citygeo(ip: String): String = {
    val fullIp = ip2Fullip(ip)
    Option(citymap.get(fullIp)).map(l => s"${l.lat},${l.lon}").getOrElse("0.0,0.0")
  }

  /**
   * 初始化中英文省名对应表
   */
  private val en_cn_map = Map("Beijing" -> "北京",
      "Tianjin" -> "天津",
      "Hebei" -> "河北",
      "Shanxi" -> "山西",
      "Inner Mongolia" -> "内蒙古",
      "Liaoning" -> "辽宁",
      "Jilin" -> "吉林",
      "Heilongjiang" -> "黑龙江",
      "Shanghai" -> "上海",
      "Jiangsu" -> "江苏",
      "Zhejiang" -> "浙江",
      "Anhui" -> "安徽",
      "Fujian" -> "福建",
      "Jiangxi" -> "江西",
      "Shandong" -> "山东",
      "Henan" -> "河南",
      "Hubei" -> "湖北",
      "Hunan" -> "湖南",
      "Guangdong" -> "广东",
      "Guangxi" -> "广西",
      "Hainan" -> "海南",
      "Chongqing" -> "重庆",
      "Sichuan" -> "四川",
      "Guizhou" -> "贵州",
      "Yunnan" -> "云南",
      "Tibet" -> "西藏",
      "Shaanxi" -> "陕西",
      "Gansu" -> "甘肃",
      "Qinghai" -> "青海",
      "Ningxia" -> "宁夏",
      "Xinjiang" -> "新疆",
      "Hong Kong" -> "香港",
      "Macao" -> "澳门",
      "Taiwan" -> "台湾",
      "Unknown" -> "未知"
  )

  /**
   * Every Chinese value in the table is distinct, so swapping keys and values loses no entries.
   */
  private val cn_en_map = en_cn_map.map(_.swap)

  private val cityFile: InputStream = getClass.getResourceAsStream("/cleanCityWO.txt")

  try{
    /**
     * 初始化citymap
     */
    Source.fromInputStream(cityFile).getLines().foreach { c =>
      // Columns 0 and 1 are the range bounds, 2 to 4 are country, province and city, and 5 and 6
      // are latitude and longitude, where "*" becomes 0.0.
      val current = c.split("\t")
      val lat:Float = if (current(5).equals("*")) {
        0.0F
      } else current(5).toFloat
      val lon:Float = if (current(6).equals("*")) {
        0.0F
      } else current(6).toFloat
      // Closed ranges include both bounds; a later line whose range overlaps an earlier one
      // replaces the mapping on the overlap.
      citymap.put(Range.closed(current(0), current(1)),
        CityLocation(current(2), current(3), current(4), lat, lon))
    }
  }catch {
    // A null stream, a short line or a bad number stops loading at that point, and lines read
    // before it stay mapped.
    case ex: Throwable =>
      logger.error("Error when init IpConverter", ex)
  } finally {
    if (cityFile != null) cityFile.close()
  }
}
