// Behaviour of the content pages. Appdetail.js (appDetail, FontSize, ThemeStatus) and videodetail.js
// (downloadedVideos) are written by the app and may be missing.
$(function () {
  $("section header").on("click", function () {
    $(this).toggleClass("expanded").next(".header-body").toggle($(this).hasClass("expanded"));
  });
  if (typeof FontSize !== "undefined") $("body").addClass("font-" + FontSize.toLowerCase());
  if (typeof ThemeStatus !== "undefined" && ThemeStatus === "Dark") $("body").addClass("dark");
  // Without the images folder on the device ("Min"), pictures come from the server.
  if (typeof appDetail !== "undefined" && appDetail === "Min") $("img[data-online]").each(function () { this.src = $(this).data("online"); });
  if (typeof downloadedVideos !== "undefined") $("a.video").each(function () {
    if (downloadedVideos.indexOf($(this).text().replace("视频：", "")) >= 0) $(this).addClass("downloaded");
  });
});
